/* Stand-in for the host platform: the in-memory store behind saving and loading (stand-in internal). */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * One table per entity, rows by primary key in insertion order. Rows are stored as copies with
 * basedata reduced to keys and entries inside their row; every load returns fresh copies with
 * references resolved (null when the referenced row is missing).
 */
public final class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();

    private DataStore() {
    }

    /** An empty object of the entity's type. */
    public static DynamicObject newObject(String entity) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
    }

    /**
     * Inserts or replaces each object (nulls skipped) by primary key. An object or entry row with
     * an empty key (null, 0, "") first gets a fresh id, written into the caller's object too.
     */
    public static void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs == null ? new DynamicObject[0] : objs) {
            if (obj != null) {
                DynamicObject row = stored(obj);
                table(obj.getDataEntityType().getName()).put(key(obj.getDataEntityType(), obj.getPkValue()), row);
            }
        }
    }

    /** Copies of the rows meeting every filter (null filters and null elements ignored). */
    public static DynamicObject[] load(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            DynamicObject obj = restore(row, 0);
            if (test(obj, filters)) {
                found.add(obj);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    /** A copy of the row with that primary key, null when none. */
    public static DynamicObject loadSingle(String entity, Object pk) {
        return find(entity, pk, 0);
    }

    /**
     * Flat rows: one per matching object, with one property per comma-separated path of
     * selectFields, named by the path ("a.b" walks references; a referenced object gives its key).
     */
    public static DynamicObjectCollection queryRows(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DynamicObjectType flat = new DynamicObjectType(entity);
        for (DynamicObject obj : load(entity, filters)) {
            DynamicObject row = new DynamicObject(flat);
            for (String p : selectFields.split(",")) {
                Object v = obj.get(p.trim());
                row.values().put(p.trim(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            rows.add(row);
        }
        return rows;
    }

    /** Removes the rows meeting every filter. */
    public static void delete(String entity, QFilter[] filters) {
        table(entity).values().removeIf(row -> test(restore(row, 0), filters));
    }

    /** Empties every table. */
    public static void clear() {
        TABLES.clear();
    }

    /** The key as the type stores it (Long, or String for a String key); null when empty or not a key. */
    public static Object key(IDataEntityType type, Object pk) {
        if (pk == null || type.getPrimaryKey().getPropertyType() != long.class) {
            return pk == null || pk.toString().isEmpty() ? null : pk.toString();
        }
        try {
            long id = pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(pk.toString().trim());
            return id == 0 ? null : id;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static boolean test(DynamicObject obj, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(obj));
    }

    private static DynamicObject stored(DynamicObject obj) {
        DynamicObjectType type = obj.getDataEntityType();
        if (key(type, obj.getPkValue()) == null) {
            long id = ID.genLongIds(1)[0];
            obj.set(type.getPrimaryKey().getName(), type.getPrimaryKey().getPropertyType() == long.class ? id : String.valueOf(id));
        }
        DynamicObject row = new DynamicObject(type);
        obj.values().forEach((name, v) -> {
            IDataEntityProperty p = type.getProperty(name);
            if (p instanceof EntryProp && v instanceof Collection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((EntryProp) p).getItemType());
                ((Collection<?>) v).forEach(r -> rows.add(stored((DynamicObject) r)));
                v = rows;
            } else if (p instanceof MulBasedataProp && v instanceof Collection) {
                List<Object> keys = new ArrayList<>();
                ((Collection<?>) v).forEach(r -> keys.add(((DynamicObject) r).get("fbasedataid_id")));
                v = keys;
            } else {
                v = v instanceof DynamicObject && p instanceof BasedataProp ? ((DynamicObject) v).getPkValue() : copy(v);
            }
            row.values().put(name, v);
        });
        return row;
    }

    private static DynamicObject restore(DynamicObject row, int depth) {
        DynamicObjectType type = row.getDataEntityType();
        DynamicObject obj = new DynamicObject(type);
        row.values().forEach((name, v) -> {
            IDataEntityProperty p = type.getProperty(name);
            if (p instanceof EntryProp && v instanceof Collection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((EntryProp) p).getItemType());
                ((Collection<?>) v).forEach(r -> rows.add(restore((DynamicObject) r, depth)));
                v = rows;
            } else if (p instanceof MulBasedataProp && v instanceof List) {
                List<Object> refs = new ArrayList<>();
                for (Object k : (List<?>) v) {
                    DynamicObject ref = find(((MulBasedataProp) p).getBaseEntityId(), k, depth + 1);
                    if (ref != null) {
                        refs.add(ref);
                    }
                }
                v = ((MulBasedataProp) p).convert(refs);
            } else if (p instanceof BasedataProp && v != null) {
                v = find(((BasedataProp) p).getBaseEntityId(), v, depth + 1);
            } else {
                v = copy(v);
            }
            obj.values().put(name, v);
        });
        return obj;
    }

    private static DynamicObject find(String entity, Object pk, int depth) {
        if (!MetadataServiceHelper.exists(entity)) {
            return null;
        }
        Object key = key(MetadataServiceHelper.getDataEntityType(entity), pk);
        DynamicObject row = key == null ? null : table(entity).get(key);
        if (row == null || depth <= 8) {
            return row == null ? null : restore(row, depth);
        }
        DynamicObject obj = new DynamicObject(row.getDataEntityType());
        obj.set(row.getDataEntityType().getPrimaryKey().getName(), key);
        return obj;
    }

    private static Object copy(Object v) {
        return v instanceof Date ? new Date(((Date) v).getTime())
                : v instanceof OrmLocaleValue ? new OrmLocaleValue((OrmLocaleValue) v) : v;
    }
}
