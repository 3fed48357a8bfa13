// Stand-in for the platform's (kd.bos) cached data set: saved rows that are opened again as a DataSet.
package kd.bos.algo;

import java.util.List;

public class CachedDataSet {

    private final List<Row> rows;

    public CachedDataSet(List<Row> rows) {
        this.rows = rows;
    }

    public DataSet toDataSet(Algo algo, boolean closeCache) {
        return new DataSet(rows);
    }
}
