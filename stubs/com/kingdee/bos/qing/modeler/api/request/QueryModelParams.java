// Stand-in for the platform's BI modeler API (com.kingdee.bos.qing): the model number a query asks for.
package com.kingdee.bos.qing.modeler.api.request;

public class QueryModelParams {

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
