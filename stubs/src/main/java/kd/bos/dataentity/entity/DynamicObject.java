/* Stand-in for the host platform: a data object typed by a DynamicObjectType, held in memory. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Values by property name. Declared properties start at their default and are converted on set;
 * other names are held as given. A dotted path walks references; {@code x_id} reads the key of
 * basedata {@code x}.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type != null) {
            for (IDataEntityProperty p : type.getProperties()) {
                values.putIfAbsent(p.getName(), ((DynamicProperty) p).newValue());
            }
        }
    }

    public DynamicObject(DynamicObjectType type, boolean arg) {
        this(type);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Stand-in internal: the live values by name. */
    public Map<String, Object> values() {
        return values;
    }

    private IDataEntityProperty prop(String name) {
        return type == null ? null : type.getProperty(name);
    }

    private BasedataProp idOf(String path) {
        IDataEntityProperty p = path.endsWith("_id") ? prop(path.substring(0, path.length() - 3)) : null;
        return p instanceof BasedataProp ? (BasedataProp) p : null;
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        BasedataProp b = idOf(path);
        if (b != null) {
            Object v = values.get(b.getName());
            return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue()
                    : v != null || !MetadataServiceHelper.exists(b.getBaseEntityId()) ? v
                    : b.getComplexType().getPrimaryKey().getPropertyType() == long.class ? 0L : null;
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object v = get(path.substring(0, dot));
            return v instanceof DynamicObject ? ((DynamicObject) v).get(path.substring(dot + 1)) : null;
        }
        return null;
    }

    public void set(String path, Object value) {
        IDataEntityProperty p = prop(path);
        if (p != null) {
            values.put(path, ((DynamicProperty) p).convert(value));
            return;
        }
        BasedataProp b = idOf(path);
        int dot = path.indexOf('.');
        if (b != null) {
            set(b.getName(), value);
        } else if (dot > 0 && values.get(path.substring(0, dot)) instanceof DynamicObject) {
            ((DynamicObject) values.get(path.substring(0, dot))).set(path.substring(dot + 1), value);
        } else {
            values.put(path, value);
        }
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** 0 for null; a referenced object gives its key. */
    public long getLong(String path) {
        Object v = plain(get(path));
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        return v == null || v.toString().trim().isEmpty() ? 0 : Long.parseLong(v.toString().trim());
    }

    /** False for null; text "true" or "1" and non-zero numbers give true. */
    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
    }

    /** Null for null; a referenced object gives its key, any other value its text. */
    public String getString(String path) {
        Object v = plain(get(path));
        return v == null ? null : v.toString();
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    /** The primary key's value ("id" when the type declares none). */
    public Object getPkValue() {
        IDataEntityProperty pk = type == null ? null : type.getPrimaryKey();
        return get(pk == null ? "id" : pk.getName());
    }
}
