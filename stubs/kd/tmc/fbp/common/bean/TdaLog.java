// Stand-in for the treasury common module (kd.tmc.fbp): the run log of one data service call.
package kd.tmc.fbp.common.bean;

import kd.bos.dataentity.entity.DynamicObject;

public class TdaLog {

    private final DynamicObject dataService;

    private DynamicObject orgView;

    private DynamicObject org;

    private String snapitem;

    private String desc;

    private String threadDesc;

    private String exception;

    private Long costtime;

    public TdaLog(DynamicObject dataService) {
        this.dataService = dataService;
    }

    public DynamicObject getDataService() {
        return dataService;
    }

    public DynamicObject getOrgView() {
        return orgView;
    }

    public void setOrgView(DynamicObject orgView) {
        this.orgView = orgView;
    }

    public DynamicObject getOrg() {
        return org;
    }

    public void setOrg(DynamicObject org) {
        this.org = org;
    }

    public String getSnapitem() {
        return snapitem;
    }

    public void setSnapitem(String snapitem) {
        this.snapitem = snapitem;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDesc(String desc, String threadDesc) {
        this.desc = desc;
        this.threadDesc = threadDesc;
    }

    public String getThreadDesc() {
        return threadDesc;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public Long getCosttime() {
        return costtime;
    }

    public void setCosttime(Long costtime) {
        this.costtime = costtime;
    }
}
