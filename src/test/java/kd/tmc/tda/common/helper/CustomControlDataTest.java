/*
 * Calls customControlDataForDataService for plugin, microservice, BI metric and table model, EPM
 * query scheme, IBA data service and an unknown type. Fake services are registered once with
 * DispatchServiceHelper. Each test saves tda_dataservice records under its own ids before calling,
 * so lastLog reads only that call's run log. Most calls build parameters from a preview view on
 * org view 8, org 100, DAY, CNY and unit 10000.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.helper.TestHost.DAY;
import static kd.tmc.tda.common.helper.TestHost.ORG_100;
import static kd.tmc.tda.common.helper.TestHost.ORG_101;
import static kd.tmc.tda.common.helper.TestHost.VIEW_8;
import static kd.tmc.tda.common.helper.TestHost.VIEW_9;
import static kd.tmc.tda.common.helper.TestHost.lastLog;
import static kd.tmc.tda.common.helper.TestHost.record;
import static kd.tmc.tda.common.helper.TestHost.values;
import static kd.tmc.tda.common.helper.TestHost.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.bos.qing.modeler.api.ApiResponse;
import com.kingdee.bos.qing.modeler.api.request.QueryMetricParams;
import com.kingdee.bos.qing.modeler.api.request.QueryModelParams;
import com.kingdee.bos.qing.modeler.api.response.ModelDataSet;
import com.kingdee.bos.qing.modeler.api.response.ModelField;
import com.kingdee.bos.qing.modeler.api.response.ModelFieldType;
import com.kingdee.bos.qing.modeler.api.response.Row;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.result.ServiceResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.tda.common.model.TdaDesignData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * customControlDataForDataService for each kind of data service, called as a dashboard form
 * plugin calls it, with the run log it saves.
 */
class CustomControlDataTest {

    /**
     * A millisecond timestamp. The date tests format it with yyyy-MM-dd in the default time zone
     * to get the expected day, because that day depends on the zone.
     */
    private static final long EPOCH_DAY = 1718000000000L;

    public static class EchoService {
        /**
         * Echoes the unit from the parameter map, so "10000" coming back as {"unit":"10000"} shows
         * that the map reached the service.
         */
        public JSONObject query(Map<String, Object> paramMap) {
            JSONObject result = new JSONObject();
            result.put("unit", paramMap.get("amountunit"));
            return result;
        }
    }

    /**
     * The source text is prefixed with metric or table, so the rows show which API a type reached:
     * qingmodel calls getMetricDataSet and qingtable calls getModelDataSet.
     */
    public static class QingService {
        public ApiResponse<ModelDataSet> getMetricDataSet(QueryMetricParams params) {
            return new ApiResponse<>("ok", dataSet("metric " + params.getNumber()));
        }

        public ApiResponse<ModelDataSet> getModelDataSet(QueryModelParams params) {
            return new ApiResponse<>("ok", dataSet("table " + params.getNumber()));
        }

        private static ModelDataSet dataSet(String source) {
            // The expected dataindex shows these STRING, NUMBER and DATE fields as types 0, 2 and
            // 5, each with a false amount flag.
            ModelField[] fields = {new ModelField("src", "Source", ModelFieldType.STRING),
                new ModelField("amt", "Amount", ModelFieldType.NUMBER), new ModelField("day", "Day", ModelFieldType.DATE)};
            return new ModelDataSet(fields, Arrays.asList(new Row(source, 1, "2026-06-01"), new Row(source, 2, "2026-06-02")));
        }
    }

    public static class EpmService {
        public TdaDesignData queryByAnalysisId(long schemeId, long userId, int pageNo, int pageSize) {
            TdaDesignData data = new TdaDesignData();
            // Types are text names here; the expected dataindex turns decimal, varchar and
            // datetime into 2, 0 and 5.
            data.setDataindex(Arrays.asList(new Object[] {"amt", "Amount", "decimal"}, new Object[] {"name", "Name", "varchar"},
                    new Object[] {"day", "Day", "datetime"}));
            // The second row checks empty and odd cells. A null amount shows as 0 and a null name
            // as "". "soon" in the date column is kept, while EPOCH_DAY becomes a yyyy-MM-dd day.
            data.setRows(Arrays.asList(new Object[] {new BigDecimal("12.5"), "x", EPOCH_DAY}, new Object[] {null, null, "soon"}));
            // Scheme 302 reports a total of 620 with only two rows, and the test expects its rows
            // dropped with a message, so the total above 500 is what counts.
            data.setDiagramParamMap(Collections.singletonMap("total", schemeId == 302L ? 620 : 2));
            return data;
        }
    }

    public static class IbaService {
        public ServiceResult<String> getDataServiceData(long ibaId) {
            ServiceResult<String> result = new ServiceResult<>();
            // Only id 403 fails; the message is set on every result but read only for that
            // failure.
            result.setSuccess(ibaId != 403L);
            result.setMessage("IBA service down");
            TdaDesignData data = new TdaDesignData();
            data.setDataindex(Arrays.asList(new Object[] {"name", "Name", 0}, new Object[] {"amt", "Amount", 2},
                    new Object[] {"day", "Day", 5}));
            List<Object[]> rows = new ArrayList<>();
            // Id 402 gets 501 rows, one more than the 500 that the expected message names; every
            // other id gets one row.
            for (int i = ibaId == 402L ? 501 : 1; i > 0; i--) {
                rows.add(new Object[] {"y", 7, EPOCH_DAY});
            }
            data.setRows(rows);
            // The data travels as a JSON string of TdaDesignData, not as the object itself.
            result.setData(JSON.toJSONString(data));
            return result;
        }
    }

    @BeforeAll
    static void registerServices() {
        // This app record with number tdaapp and id 55 lets an mservice record whose bizapp has id
        // 55 reach the EchoService registered under tdaapp.
        record("bos_app", 55L, "number", "tdaapp", "cloud", "TMC");
        DispatchServiceHelper.register("tdaapp", "EchoService", new EchoService());
        DispatchServiceHelper.register("qing_modeler", "QingModelerExternalService", new QingService());
        DispatchServiceHelper.register("epdm", "DataModelService", new EpmService());
        DispatchServiceHelper.register("faf", "FAFDataServiceQueryService", new IbaService());
    }

    private static String call(long dataServiceId, Object... properties) {
        // Each call saves a fresh record under its own id, so no two tests share a data service or
        // its logs.
        record("tda_dataservice", dataServiceId, properties);
        Map<String, Object> paramMap = CustomControlUtil.getParamMap(view(true, values("orgview", VIEW_8, "org", ORG_100,
                "querydate", DAY, "currency", TestHost.CNY, "amountunit", "10000")));
        return CustomControlUtil.customControlDataForDataService(dataServiceId, paramMap);
    }

    private static String plugin(long dataServiceId) {
        return call(dataServiceId, "servicetype", "plugin", "plugin", TestHost.BalancePlugin.class.getName());
    }

    @Test
    void pluginLiveData() {
        // Expected rows: a header of display names, then running numbers 0 to 2. B is dropped as
        // closed and names get the Account prefix. Amounts are divided by 10000 and shown with two
        // places, so 12250 gives 1.225, shown as 1.23; 5000 gives 0.50 and 100 gives 0.01.
        JSONObject json = JSON.parseObject(plugin(2001L));
        assertEquals("[[\"qingsort\",\"No.\",3,false],[\"name\",\"Name\",0,false],[\"amount\",\"Amount\",2,true]]",
                json.getString("dataindex"));
        assertEquals("[[\"No.\",\"Name\",\"Amount\"],[0,\"Account A\",1.23],[1,\"Account C\",0.50],[2,\"Account D\",0.01]]",
                json.getString("rows"));
        assertEquals("{\"title\":\"Balances\"}", json.getString("diagramParamMap"));
    }

    @Test
    void pluginSnapshotData() {
        // One snapshot row for data service 2002 under org 101, version SV01 and DAY. TestHost
        // gives org view 9 that version on DAY, so the map built below carries snapItem SV01.
        record("tda_snapdata", 1L, "dataservice", 2002L, "org", 101L, "snapitem", "SV01", "querydate", DAY,
                "rows", Collections.singletonList(values("name", "S", "amount", new BigDecimal("30000"))));
        for (long id : new long[] {2002L, 2003L}) {
            record("tda_dataservice", id, "servicetype", "plugin", "plugin", TestHost.BalancePlugin.class.getName());
        }
        Map<String, Object> paramMap = CustomControlUtil.getParamMap(view(true, values("orgview", VIEW_9, "org", ORG_101,
                "querydate", DAY, "currency", TestHost.USD, "amountunit", "10000")));

        String snapshot = CustomControlUtil.customControlDataForDataService(2002L, paramMap);
        // 30000 divided by the unit 10000 shows as 3.00.
        assertEquals("[[\"No.\",\"Name\",\"Amount\"],[0,\"Account S\",3.00]]", JSON.parseObject(snapshot).getString("rows"));
        assertEquals("SV01", lastLog(2002L).getString("snapitem"));
        // The log description is the display name of SnapDataFromEnum.SNAPDATA.
        assertEquals("快照数据", lastLog(2002L).getString("desc"));

        // A snapshot version without snapshot rows for this data service: the plugin's live rows.
        String live = CustomControlUtil.customControlDataForDataService(2003L, paramMap);
        assertEquals("[[\"No.\",\"Name\",\"Amount\"],[0,\"Account A\",1.23],[1,\"Account C\",0.50],[2,\"Account D\",0.01]]",
                JSON.parseObject(live).getString("rows"));
        assertNull(lastLog(2003L).getString("snapitem"));
    }

    @Test
    void businessMicroservice() {
        // Only the id is set and the object is not saved; the bizapp reference needs just id 55 to
        // match the app record.
        DynamicObject app = new DynamicObject();
        app.set("id", 55L);
        assertEquals("{\"unit\":\"10000\"}", call(2004L, "servicetype", "mservice", "bizapp", app, "service", "EchoService",
                "method", "query"));
        // Without bizapp the call returns an empty string.
        assertEquals("", call(2005L, "servicetype", "mservice", "service", "EchoService", "method", "query"));
    }

    @Test
    void biMetricAndTableModels() {
        String dataindex = "[[\"src\",\"Source\",0,false],[\"amt\",\"Amount\",2,false],[\"day\",\"Day\",5,false]]";
        JSONObject metric = JSON.parseObject(call(2006L, "servicetype", "qingmodel", "qingmodel", "M1"));
        assertEquals(dataindex, metric.getString("dataindex"));
        assertEquals("[[\"Source\",\"Amount\",\"Day\"],[\"metric M1\",1,\"2026-06-01\"],[\"metric M1\",2,\"2026-06-02\"]]",
                metric.getString("rows"));
        JSONObject table = JSON.parseObject(call(2007L, "servicetype", "qingtable", "qingmodel", "T1"));
        assertEquals(dataindex, table.getString("dataindex"));
        assertEquals("[[\"Source\",\"Amount\",\"Day\"],[\"table T1\",1,\"2026-06-01\"],[\"table T1\",2,\"2026-06-02\"]]",
                table.getString("rows"));
    }

    @Test
    void epmQueryScheme() {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(EPOCH_DAY);
        JSONObject json = JSON.parseObject(call(2008L, "servicetype", "epmdatamodel",
                "epmqueryscheme", record("epm_scheme", 301L, "name", "Small")));
        assertEquals("[[\"amt\",\"Amount\",2],[\"name\",\"Name\",0],[\"day\",\"Day\",5]]", json.getString("dataindex"));
        assertEquals("[[\"Amount\",\"Name\",\"Day\"],[12.5,\"x\",\"" + day + "\"],[0,\"\",\"soon\"]]", json.getString("rows"));
        // The service's total of 2 is not carried into diagramParamMap, which stays empty.
        assertEquals("{}", json.getString("diagramParamMap"));

        JSONObject tooMany = JSON.parseObject(call(2009L, "servicetype", "epmdatamodel",
                "epmqueryscheme", record("epm_scheme", 302L, "name", "Large")));
        assertEquals("[]", tooMany.getString("rows"));
        assertEquals("数据查询方案“Large”返回数据超过500条，无法正常显示图表，请优化数据服务方案。",
                tooMany.getJSONObject("diagramParamMap").getString("message"));

        // With no epmqueryscheme the output is empty, and the log's exception names the data
        // service number DS010.
        assertEquals("", call(2010L, "servicetype", "epmdatamodel", "number", "DS010"));
        assertTrue(lastLog(2010L).getString("exception").contains("数据服务对象DS010的EPM数据管理查询方案为空。"));
    }

    @Test
    void ibaDataService() {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(EPOCH_DAY);
        JSONObject json = JSON.parseObject(call(2011L, "servicetype", "ibadataservice", "ibadataservice",
                record("iba_service", 401L)));
        assertEquals("[[\"name\",\"Name\",0],[\"amt\",\"Amount\",2],[\"day\",\"Day\",5]]", json.getString("dataindex"));
        assertEquals("[[\"Name\",\"Amount\",\"Day\"],[\"y\",7,\"" + day + "\"]]", json.getString("rows"));

        JSONObject tooMany = JSON.parseObject(call(2012L, "servicetype", "ibadataservice", "number", "DS012",
                "ibadataservice", record("iba_service", 402L)));
        assertEquals("[]", tooMany.getString("rows"));
        // Here the message names the data service by its number, DS012.
        assertEquals("数据服务对象“DS012”返回数据超过500条，无法正常显示图表，请优化数据服务方案。",
                tooMany.getJSONObject("diagramParamMap").getString("message"));

        // A failed ServiceResult gives empty output, and its message is kept in the log's
        // exception.
        assertEquals("", call(2013L, "servicetype", "ibadataservice", "ibadataservice", record("iba_service", 403L)));
        assertTrue(lastLog(2013L).getString("exception").contains("IBA service down"));
    }

    @Test
    void runLogOfEveryCall() {
        // tdalogdesc in the thread cache becomes the log's threaddesc. It is cleared in finally so
        // later tests on this thread do not inherit it.
        ThreadCache.put("tdalogdesc", "refresh");
        try {
            // An unknown type returns an empty string, and the log records a NullPointerException.
            assertEquals("", call(2014L, "servicetype", "nosuchtype"));
        } finally {
            ThreadCache.put("tdalogdesc", null);
        }
        DynamicObject log = lastLog(2014L);
        assertTrue(log.get("costtime") instanceof Long);
        // The org view and org in the log come from the parameter map that call builds.
        assertEquals(8L, log.getDynamicObject("orgview").getLong("id"));
        assertEquals(100L, log.getDynamicObject("org").getLong("id"));
        assertEquals("refresh", log.getString("threaddesc"));
        assertTrue(log.getString("exception").contains("NullPointerException"));
    }
}
