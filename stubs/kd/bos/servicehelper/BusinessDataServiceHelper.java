// Stand-in for the platform's (kd.bos) business data service: records kept in memory by entity name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] records = load(entity, selectProperties, filters);
        return records.length == 0 ? null : records[0];
    }

    /**
     * Unlike the platform's load, which reads only the listed properties, this stub ignores
     * selectProperties and returns whole records.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : STORE.getOrDefault(entity, new ArrayList<>())) {
            if (Arrays.stream(filters).allMatch(filter -> matches(record.get(filter.getProperty()), filter.getValue()))) {
                found.add(record);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static void save(String entity, DynamicObject... records) {
        STORE.computeIfAbsent(entity, name -> new CopyOnWriteArrayList<>()).addAll(Arrays.asList(records));
    }

    private static boolean matches(Object recordValue, Object filterValue) {
        return idOf(recordValue).equals(idOf(filterValue));
    }

    private static String idOf(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
    }
}
