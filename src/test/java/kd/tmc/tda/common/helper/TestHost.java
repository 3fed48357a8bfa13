/*
 * Fills the shared store once, at class load. It saves currencies, two org views, three orgs, each
 * view's org structure, a user default setting and a snapshot version. It also offers builders for
 * records, dates, value maps, rows, dashboard views and the newest run log. Static fields run in
 * source order before the static block, so CNY and USD exist before the views and orgs that
 * reference them. BalancePlugin supplies four account balances with the column, chart, display and
 * filter hooks.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;

/**
 * The host's part for the tests: one set of records in the store, a dashboard view and a plugin.
 * Org view 8 (CNY) holds org 100 > 101 > 102; org view 9 (USD) holds 101 > 102 and has snapshot
 * version SV01 on DAY. User 7 has default settings for org view 9; user 0 has none.
 */
final class TestHost {

    /**
     * June is the 0-based Calendar.JUNE constant.
     */
    static final Date DAY = day(2026, Calendar.JUNE, 30);

    static final DynamicObject CNY = record("bd_currency", 1L);
    static final DynamicObject USD = record("bd_currency", 2L);
    static final DynamicObject VIEW_8 = record("fbd_companysysviewsch", 8L, "currency", CNY);
    static final DynamicObject VIEW_9 = record("fbd_companysysviewsch", 9L, "currency", USD);
    static final DynamicObject ORG_100 = record("bos_org", 100L, "currency", CNY);
    /**
     * ORG_101's parent is 100 here, but in view 9's structure below it has no parent, which makes
     * it that view's top org.
     */
    static final DynamicObject ORG_101 = record("bos_org", 101L, "currency", USD, "parent", 100L);

    static {
        record("bos_org", 102L, "parent", 101L);
        // Structure rows without a parent mark the top orgs: 100 for view 8 and 101 for view 9.
        record("bos_org_structure", 1L, "view", 8L, "org", 100L);
        record("bos_org_structure", 2L, "view", 8L, "org", 101L, "parent", 100L);
        record("bos_org_structure", 3L, "view", 8L, "org", 102L, "parent", 101L);
        record("bos_org_structure", 4L, "view", 9L, "org", 101L);
        record("bos_org_structure", 5L, "view", 9L, "org", 102L, "parent", 101L);
        // Only user 7 has a default set; it names VIEW_9 and unit 10000 but no org or currency.
        record("tda_defaultset", 1L, "user", 7L, "orgview", VIEW_9, "amountunit", "10000");
        record("tda_snapversion", 1L, "orgview", VIEW_9, "date", DAY, "number", "SV01");
    }

    private TestHost() {
    }

    /**
     * Properties are name and value pairs; an odd count throws ArrayIndexOutOfBoundsException and
     * a non-String name throws ClassCastException. All pairs are set before the single save.
     */
    static DynamicObject record(String entity, long id, Object... properties) {
        DynamicObject record = new DynamicObject();
        record.set("id", id);
        for (int i = 0; i < properties.length; i += 2) {
            record.set((String) properties[i], properties[i + 1]);
        }
        BusinessDataServiceHelper.save(entity, record);
        return record;
    }

    static Date day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, so the time is midnight with zero milliseconds and dates built
        // twice compare equal.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTime();
    }

    /** A dashboard view; with an orgview control it is the preview, reading values from its model. */
    static IFormView view(boolean withOrgView, Map<String, Object> values) {
        // Reads come straight from the map, so a missing key reads as null.
        IDataModel model = values::get;
        return new IFormView() {
            @Override
            public Object getControl(String key) {
                // A plain object answers for the orgview control. Every other key gives null, and
                // so does every key when withOrgView is false.
                return withOrgView && "orgview".equals(key) ? new Object() : null;
            }

            @Override
            public IDataModel getModel() {
                return model;
            }
        };
    }

    static Map<String, Object> values(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        // A repeated key keeps its last value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    /** The newest run log saved for a data service. */
    static DynamicObject lastLog(long dataServiceId) {
        DynamicObject[] logs = BusinessDataServiceHelper.load("tda_datalog", "*",
                new QFilter("dataservice", QCP.equals, dataServiceId).toArray());
        // The last loaded log is taken as the newest; with no log for the id, the index is -1 and
        // this throws.
        return logs[logs.length - 1];
    }

    static Row row(Object... keysAndValues) {
        return new Row(values(keysAndValues));
    }

    /** Balances by account: the amount column is divided by the unit; accounts marked closed are dropped. */
    public static class BalancePlugin implements IDataSnapExecute {

        @Override
        public DataSet data(QFilter[] filters) {
            // Raw amounts, before the unit is applied; B is marked closed so that
            // filterResultDataSet drops it.
            return new DataSet(Arrays.asList(row("name", "A", "amount", new BigDecimal("12250")),
                    row("name", "B", "amount", BigDecimal.ONE, "closed", true),
                    row("name", "C", "amount", new BigDecimal("5000")), row("name", "D", "amount", new BigDecimal("100"))));
        }

        public List<Object[]> getColumnItems() {
            return Arrays.asList(new Object[] {"qingsort", "No.", 3, false}, new Object[] {"name", "Name", 0, false},
                    new Object[] {"amount", "Amount", 2, true});
        }

        public Map<String, Object> getDiagramParams(Map<String, Object> diagramParams) {
            return Collections.singletonMap("title", "Balances");
        }

        public Object translateCellDisplay(String field, Object value, Row row) {
            // Only the name column changes, e.g. "A" becomes "Account A".
            return "name".equals(field) ? "Account " + value : value;
        }

        public DataSet filterResultDataSet(DataSet ds, Map<String, Object> paramMap) {
            List<Row> open = new ArrayList<>();
            ds.iterator().forEachRemaining(row -> {
                // Any non-null closed value drops the row, even false; rows without the key are
                // kept.
                if (row.get("closed") == null) {
                    open.add(row);
                }
            });
            return new DataSet(open);
        }
    }
}
