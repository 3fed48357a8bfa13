/*
 * A plain holder for one control's data; fastjson writes it under the keys dataindex, rows and
 * diagramParamMap, which the tests read back.
 */
package kd.tmc.tda.common.model;

import java.util.List;
import java.util.Map;

/**
 * 控件数据：列（字段名、显示名、类型、是否金额）、数据行（首行为列头）和图表参数
 */
public class TdaDesignData {

    /**
     * One service sends the type entries as numbers, another as text names such as "decimal".
     */
    private List<Object[]> dataindex;

    private List<Object[]> rows;

    private Map<String, Object> diagramParamMap;

    public List<Object[]> getDataindex() {
        return dataindex;
    }

    public void setDataindex(List<Object[]> dataindex) {
        this.dataindex = dataindex;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }

    public Map<String, Object> getDiagramParamMap() {
        return diagramParamMap;
    }

    public void setDiagramParamMap(Map<String, Object> diagramParamMap) {
        this.diagramParamMap = diagramParamMap;
    }
}
