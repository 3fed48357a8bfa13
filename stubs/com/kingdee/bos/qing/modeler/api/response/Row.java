// Stand-in for the platform's BI modeler API (com.kingdee.bos.qing): one data row, cells by position.
package com.kingdee.bos.qing.modeler.api.response;

public class Row {

    private final Object[] cells;

    public Row(Object... cells) {
        this.cells = cells;
    }

    public int size() {
        return cells.length;
    }

    public Object get(int index) {
        return cells[index];
    }
}
