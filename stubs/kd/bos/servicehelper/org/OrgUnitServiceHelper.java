// Stand-in for the platform's (kd.bos) org service: the root org is the bos_org record with no parent.
package kd.bos.servicehelper.org;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {

    public static long getRootOrgId() {
        return BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id",
                new QFilter("parent", QCP.equals, null).toArray()).getLong("id");
    }
}
