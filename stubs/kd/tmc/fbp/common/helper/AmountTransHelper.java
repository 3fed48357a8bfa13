// Stand-in for the treasury common module (kd.tmc.fbp): an org view's base currency, and amounts shown in a unit.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class AmountTransHelper {

    public static Long getBaseCurrency(long orgViewId) {
        return TmcDataServiceHelper.loadSingleFromCache(orgViewId, "fbd_companysysviewsch")
                .getDynamicObject("currency").getLong("id");
    }

    public static DataSet dealRowOtherValue(DataSet ds, Map<String, Object> paramMap, Set<String> amountFields) {
        BigDecimal unit = new BigDecimal(String.valueOf(paramMap.get("amountunit")));
        List<Row> rows = new ArrayList<>();
        for (Iterator<Row> it = ds.iterator(); it.hasNext();) {
            Map<String, Object> values = new HashMap<>(it.next().toMap());
            for (String field : amountFields) {
                Object amount = values.get(field);
                if (amount != null) {
                    values.put(field, new BigDecimal(String.valueOf(amount)).divide(unit, 2, RoundingMode.HALF_UP));
                }
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
