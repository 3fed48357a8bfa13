/*
 * Runs one data service end to end the way a dashboard form plugin would. main saves a currency,
 * an org view and an org, and a tda_dataservice record of type plugin that stores BalancePlugin's
 * class name. It then builds the parameter map from a view whose getControl and getModel both
 * return null, and passes that map with id 1001 to
 * CustomControlUtil.customControlDataForDataService. It prints the returned string, then prints
 * each tda_datalog record's references, cost and exception. BalancePlugin supplies three bank
 * balances and the column, chart, cell and filter hooks.
 */
package kd.tmc.tda.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.tda.common.helper.CustomControlUtil;

/**
 * Does the host's part: saves the records a plugin data service needs, then calls the library as a
 * dashboard form plugin does and prints the control's JSON and the saved run log.
 */
public class CustomControlExample {

    /**
     * A dashboard plugin: bank balances, one amount column and a running number column.
     */
    public static class BalancePlugin implements IDataSnapExecute {

        @Override
        public DataSet data(QFilter[] filters) {
            // Filters are ignored, so every call returns the same three rows; the zero CCB balance
            // is there for filterResultDataSet to remove.
            return new DataSet(Arrays.asList(balance("ICBC", "1250000000"), balance("BOC", "830000000"),
                    balance("CCB", "0")));
        }

        public List<Object[]> getColumnItems() {
            // Each column is field name, display name, a type number and an amount flag. Only
            // amount has the flag set, so TdaCommonHelper.getAmountFields yields just {"amount"}.
            // The rows hold no qingsort value.
            return Arrays.asList(new Object[] {"qingsort", "No.", 3, false}, new Object[] {"bank", "Bank", 0, false},
                    new Object[] {"amount", "Balance", 2, true});
        }

        public Map<String, Object> getDiagramParams(Map<String, Object> diagramParams) {
            // The incoming map is ignored; the result holds only the title.
            Map<String, Object> params = new HashMap<>();
            params.put("title", "Bank balances");
            return params;
        }

        public Object translateCellDisplay(String field, Object value, Row row) {
            // Only the bank column changes, e.g. "ICBC" becomes "ICBC Bank"; amounts pass through
            // unchanged.
            return "bank".equals(field) ? value + " Bank" : value;
        }

        public DataSet filterResultDataSet(DataSet ds, Map<String, Object> paramMap) {
            List<Row> rows = new ArrayList<>();
            for (Iterator<Row> it = ds.iterator(); it.hasNext();) {
                Row row = it.next();
                // Every row must hold a BigDecimal under amount. signum is 0 only for zero, so the
                // CCB row is dropped while ICBC and BOC are kept.
                if (((BigDecimal) row.get("amount")).signum() != 0) {
                    rows.add(row);
                }
            }
            return new DataSet(rows);
        }

        private static Row balance(String bank, String amount) {
            Map<String, Object> values = new HashMap<>();
            values.put("bank", bank);
            // Parsing the text keeps the exact value, e.g. 1250000000 with scale 0.
            values.put("amount", new BigDecimal(amount));
            return new Row(values);
        }
    }

    public static void main(String[] args) {
        DynamicObject currency = record(1L, "bd_currency");
        DynamicObject orgView = record(8L, "fbd_companysysviewsch");
        orgView.set("currency", currency);
        DynamicObject org = record(100L, "bos_org");
        org.set("currency", currency);
        DynamicObject dataService = record(1001L, "tda_dataservice");
        // "plugin" is the lower-cased key that DataServiceTypeEnum.VALUE_MAP holds for PLUGIN.
        dataService.set("servicetype", "plugin");
        dataService.set("plugin", BalancePlugin.class.getName());

        // A view without an orgview control: the library falls back to the default org view, org and unit.
        IFormView view = new IFormView() {
            @Override
            public Object getControl(String key) {
                return null;
            }

            @Override
            public IDataModel getModel() {
                return null;
            }
        };
        Map<String, Object> paramMap = CustomControlUtil.getParamMap(view);
        System.out.println(CustomControlUtil.customControlDataForDataService(1001L, paramMap));

        // With an empty filter array the loop prints each run log the store returns, one line
        // each.
        for (DynamicObject log : BusinessDataServiceHelper.load("tda_datalog", "*", new QFilter[0])) {
            System.out.println("run log: dataservice " + log.getDynamicObject("dataservice").getLong("id")
                    + ", org view " + log.getDynamicObject("orgview").getLong("id")
                    + ", org " + log.getDynamicObject("org").getLong("id")
                    + ", cost " + log.getLong("costtime") + " ms, exception " + log.getString("exception"));
        }
    }

    private static DynamicObject record(long id, String entity) {
        // Saves a record holding only its id under the given entity, and returns the same object
        // so the caller can add references to it.
        DynamicObject record = new DynamicObject();
        record.set("id", id);
        BusinessDataServiceHelper.save(entity, record);
        return record;
    }
}
