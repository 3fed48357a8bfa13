// Stand-in for the platform's BI modeler API (com.kingdee.bos.qing): the data type of a model field.
package com.kingdee.bos.qing.modeler.api.response;

public enum ModelFieldType {
    STRING, BOOLEAN, INT, NUMBER, DATE, DATETIME
}
