// Stand-in for the treasury common module (kd.tmc.fbp): loads one record by id.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject loadSingleFromCache(Object id, String entity) {
        return BusinessDataServiceHelper.loadSingleFromCache(entity, "id", new QFilter("id", QCP.equals, id).toArray());
    }
}
