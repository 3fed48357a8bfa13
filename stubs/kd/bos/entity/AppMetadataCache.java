// Stand-in for the platform's (kd.bos) application metadata, read from the bos_app records in the store.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AppMetadataCache {

    public static String getAppNumberById(String appId) {
        return loadApp("id", appId).getString("number");
    }

    public static AppInfo getAppInfoByNumber(String appNumber) {
        return new AppInfo(loadApp("number", appNumber).getString("cloud"));
    }

    private static DynamicObject loadApp(String property, String value) {
        return BusinessDataServiceHelper.loadSingleFromCache("bos_app", "id,number,cloud",
                new QFilter(property, QCP.equals, value).toArray());
    }
}
