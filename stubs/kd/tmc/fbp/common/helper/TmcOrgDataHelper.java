// Stand-in for the treasury common module (kd.tmc.fbp): walks an org view's bos_org_structure records (view, org, parent).
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcOrgDataHelper {

    public static List<Long> getAllSubordinateOrgsForCache(long viewId, List<Long> orgIds, boolean includeSelf) {
        List<Long> result = new ArrayList<>();
        for (Long orgId : orgIds) {
            if (includeSelf) {
                result.add(orgId);
            }
            result.addAll(getAllSubordinateOrgsForCache(viewId, getSecondOrgIdsForCache(viewId, orgId, false), true));
        }
        return result;
    }

    public static List<Long> getSecondOrgIdsForCache(long viewId, long orgId, boolean includeSelf) {
        List<Long> result = new ArrayList<>();
        if (includeSelf) {
            result.add(orgId);
        }
        for (DynamicObject structure : BusinessDataServiceHelper.load("bos_org_structure", "org",
                new QFilter[] {new QFilter("view", QCP.equals, viewId), new QFilter("parent", QCP.equals, orgId)})) {
            result.add(structure.getLong("org"));
        }
        return result;
    }
}
