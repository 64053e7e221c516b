/*
 * Test helper playing the host: builds rows of an entity from field/value pairs and saves them
 * through the platform stand-in, as the example seeds them: a List value fills an entry with one row
 * per map.
 */
package kd.hdtc.hrdi;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.example.MidTableIntakeExample;

public final class TestRows {

    private TestRows() {
    }

    /** A map of the given key/value pairs, in order. */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A new, unsaved object of the entity with the given field/value pairs. */
    public static DynamicObject build(String entity, Object... keyValues) {
        return MidTableIntakeExample.toObject(entity, map(keyValues));
    }

    /** Builds and saves the object; its id is set afterwards. */
    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject dy = build(entity, keyValues);
        SaveServiceHelper.save(new DynamicObject[]{dy});
        return dy;
    }
}
