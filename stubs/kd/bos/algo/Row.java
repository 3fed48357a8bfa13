// Stand-in for the platform's (kd.bos) data set row: field values by name.
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Map<String, Object> toMap() {
        return values;
    }
}
