// Stand-in for the platform's BI modeler API (com.kingdee.bos.qing): a field of a model data set.
package com.kingdee.bos.qing.modeler.api.response;

public class ModelField {

    private final String fieldName;

    private final String alias;

    private final ModelFieldType dataType;

    public ModelField(String fieldName, String alias, ModelFieldType dataType) {
        this.fieldName = fieldName;
        this.alias = alias;
        this.dataType = dataType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getAlias() {
        return alias;
    }

    public ModelFieldType getDataType() {
        return dataType;
    }
}
