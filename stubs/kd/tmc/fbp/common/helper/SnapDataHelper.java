// Stand-in for the treasury common module (kd.tmc.fbp): run logs, snapshot versions and snapshot data in the store.
package kd.tmc.fbp.common.helper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.CachedDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.bean.TdaLog;

import org.apache.commons.lang3.tuple.Pair;

public class SnapDataHelper {

    public static TdaLog createDataServiceRunLog(DynamicObject dataService) {
        return new TdaLog(dataService);
    }

    public static void saveLog(TdaLog log) {
        DynamicObject record = new DynamicObject();
        record.set("dataservice", log.getDataService());
        record.set("orgview", log.getOrgView());
        record.set("org", log.getOrg());
        record.set("snapitem", log.getSnapitem());
        record.set("desc", log.getDesc());
        record.set("threaddesc", log.getThreadDesc());
        record.set("exception", log.getException());
        record.set("costtime", log.getCosttime());
        BusinessDataServiceHelper.save("tda_datalog", record);
    }

    public static DynamicObject getSnapVersion(long orgViewId, Date date) {
        return BusinessDataServiceHelper.loadSingleFromCache("tda_snapversion", "id,orgview,date,number",
                new QFilter[] {new QFilter("orgview", QCP.equals, orgViewId), new QFilter("date", QCP.equals, date)});
    }

    @SuppressWarnings("unchecked")
    public static Pair<String, CachedDataSet> createCacheDataSet(Long dataServiceId, long orgId, String snapItem, Date date) {
        String key = dataServiceId + "_" + orgId + "_" + snapItem + "_" + (date == null ? "" : date.getTime());
        DynamicObject snapData = BusinessDataServiceHelper.loadSingleFromCache("tda_snapdata", "rows",
                new QFilter[] {new QFilter("dataservice", QCP.equals, dataServiceId), new QFilter("org", QCP.equals, orgId),
                    new QFilter("snapitem", QCP.equals, snapItem), new QFilter("querydate", QCP.equals, date)});
        if (snapData == null) {
            return Pair.of(key, null);
        }
        List<Row> rows = ((List<Map<String, Object>>) snapData.get("rows")).stream().map(Row::new).collect(Collectors.toList());
        return Pair.of(key, new CachedDataSet(rows));
    }
}
