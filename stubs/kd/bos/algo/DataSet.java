// Stand-in for the platform's (kd.bos) data set: rows held in memory, read once through iterator().
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet {

    private final List<Row> rows;

    private boolean closed;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public Iterator<Row> iterator() {
        if (closed) {
            throw new IllegalStateException("DataSet is closed");
        }
        return rows.iterator();
    }

    public void close() {
        closed = true;
    }
}
