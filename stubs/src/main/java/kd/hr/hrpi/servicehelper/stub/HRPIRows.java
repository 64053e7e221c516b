/* Stand-in for the remote HR person service (app hrpi): row helpers shared by its services. */
package kd.hr.hrpi.servicehelper.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.DataStore;

/** Row helpers of the hrpi stand-ins. */
final class HRPIRows {
    private HRPIRows() {
    }

    /** Saves each map as a row of the entity: update the row whose id it gives, else insert. */
    static Map<String, Object> save(String entity, List<Map<String, Object>> rows) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            long id = write(entity, row, null);
            Map<String, Object> item = new HashMap<>(4);
            item.put("id", id);
            data.add(item);
        }
        return result(data);
    }

    /** Writes one row, filling it from the map (and the extra values) and returns its id. */
    static long write(String entity, Map<String, Object> values, Map<String, Object> extra) {
        DynamicObject old = DataStore.loadSingle(entity, values.get("id"));
        DynamicObject obj = old != null ? old : DataStore.newObject(entity);
        if (old == null) {
            setIfDeclared(obj, "iscurrentversion", true);
            setIfDeclared(obj, "datastatus", "1");
            setIfDeclared(obj, "initstatus", "2");
            setIfDeclared(obj, "businessstatus", "1");
        }
        values.forEach((k, v) -> setIfDeclared(obj, k, v));
        if (extra != null) {
            extra.forEach((k, v) -> setIfDeclared(obj, k, v));
        }
        DataStore.save(new DynamicObject[]{obj});
        return obj.getLong("id");
    }

    private static void setIfDeclared(DynamicObject obj, String name, Object value) {
        if (obj.getDataEntityType().getProperty(name) != null) {
            obj.set(name, value);
        }
    }

    static Map<String, Object> result(List<Map<String, Object>> data) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    /** The row's field values by name; a reference gives its primary key, entries are left out. */
    static Map<String, Object> toMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        DynamicObjectType type = obj.getDataEntityType();
        for (IDataEntityProperty prop : type.getProperties()) {
            Object value = obj.get(prop.getName());
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            if (!(value instanceof DynamicObjectCollection)) {
                map.put(prop.getName(), value);
            }
        }
        return map;
    }
}
