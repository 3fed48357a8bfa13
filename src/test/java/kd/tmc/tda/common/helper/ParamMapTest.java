/*
 * Checks the parameter map that getParamMap builds from a dashboard view against TestHost's
 * records, and the order of the filters that getQueryFilters derives from a map.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.helper.TestHost.DAY;
import static kd.tmc.tda.common.helper.TestHost.values;
import static kd.tmc.tda.common.helper.TestHost.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.DateUtils;

import org.junit.jupiter.api.Test;

/**
 * getParamMap as a dashboard form plugin calls it, and the query filters built from its map.
 */
class ParamMapTest {

    private static long id(Map<String, Object> paramMap, String key) {
        // orgview, org and currency are held as record objects, so the id is read from them.
        return ((DynamicObject) paramMap.get(key)).getLong("id");
    }

    @Test
    void previewViewReadsTheSelectionsOnScreen() {
        Map<String, Object> paramMap = CustomControlUtil.getParamMap(view(true, values("orgview", TestHost.VIEW_9,
                "org", TestHost.ORG_101, "querydate", new Date(DAY.getTime() + 37_000_000L), "currency", TestHost.USD,
                "amountunit", "10000", "custsupptype", "supplier", "paymentday", " ", "customtype", "bank", "date", "30",
                "termtype", "", "term", "short")));
        assertEquals(9L, id(paramMap, "orgview"));
        assertEquals(101L, id(paramMap, "org"));
        assertEquals(DAY, paramMap.get("querydate"));
        assertSame(TestHost.USD, paramMap.get("currency"));
        assertEquals("10000", paramMap.get("amountunit"));
        // Org 101 in view 9 gives allorgids and suborgids of 101 and its child 102. basecurrency 2
        // is view 9's USD, and snapItem SV01 is view 9's version on DAY.
        assertEquals(Arrays.asList(101L, 102L), paramMap.get("allorgids"));
        assertEquals(Arrays.asList(101L, 102L), paramMap.get("suborgids"));
        assertEquals(2L, paramMap.get("basecurrency"));
        assertEquals("SV01", paramMap.get("snapItem"));
        assertEquals("supplier", paramMap.get("custsupptype"));
        assertEquals("bank", paramMap.get("customtype"));
        assertEquals("30", paramMap.get("date"));
        // The blank paymentday is left out. term is left out with its empty termtype even though
        // term holds "short".
        assertFalse(paramMap.containsKey("paymentday"));
        assertFalse(paramMap.containsKey("termtype"));
        assertFalse(paramMap.containsKey("term"));
    }

    @Test
    void viewWithoutOrgViewTakesTheUsersDefaultsOrTheFixedOnes() {
        // User 7's default set names view 9 and unit 10000, so org becomes view 9's top org 101
        // and the currency becomes USD.
        RequestContext.get().setCurrUserId(7L);
        Map<String, Object> userDefaults = CustomControlUtil.getParamMap(view(false, values()));
        assertEquals(9L, id(userDefaults, "orgview"));
        assertEquals(101L, id(userDefaults, "org"));
        assertEquals(2L, id(userDefaults, "currency"));
        assertEquals("10000", userDefaults.get("amountunit"));
        assertEquals(DateUtils.truncateDate(new Date()), userDefaults.get("querydate"));
        assertFalse(userDefaults.containsKey("snapItem"));

        // User 0 has no default set, so the fixed defaults apply: view 8, org 100, CNY and unit
        // 100000000.
        RequestContext.get().setCurrUserId(0L);
        Map<String, Object> fixed = CustomControlUtil.getParamMap(view(false, values()));
        assertEquals(8L, id(fixed, "orgview"));
        assertEquals(100L, id(fixed, "org"));
        assertEquals(1L, id(fixed, "currency"));
        assertEquals("100000000", fixed.get("amountunit"));
        // allorgids covers the whole chain 100, 101 and 102, while suborgids holds org 100 and
        // only its direct child 101.
        assertEquals(Arrays.asList(100L, 101L, 102L), fixed.get("allorgids"));
        assertEquals(Arrays.asList(100L, 101L), fixed.get("suborgids"));
        assertEquals(1L, fixed.get("basecurrency"));
    }

    @Test
    void anEmptyCoreValueGivesAnEmptyMap() {
        // No org is given, so the map is empty even though the other values are set.
        assertTrue(CustomControlUtil.getParamMap(view(true, values("orgview", TestHost.VIEW_8, "querydate", DAY,
                "currency", TestHost.CNY, "amountunit", "10000", "custsupptype", "supplier"))).isEmpty());
    }

    @Test
    void queryFiltersAreTheSixFixedOnesAndEachDimensionWithAValue() {
        // Only org and amountunit are given, yet all six fixed filters come first. ensuretype and
        // mainpageid follow; the empty term gets no filter.
        QFilter[] filters = CustomControlUtil.getQueryFilters(values("org", TestHost.ORG_100, "amountunit", "10000",
                "ensuretype", "pledge", "term", "", "mainpageid", "p1"));
        assertEquals("orgview,org,querydate,amountunit,currency,basecurrency,ensuretype,mainpageid",
                Arrays.stream(filters).map(QFilter::getProperty).collect(Collectors.joining(",")));
        // filters[1] holds the org object itself, not its id.
        assertSame(TestHost.ORG_100, filters[1].getValue());
        assertEquals("pledge", filters[6].getValue());
    }
}
