/* Stand-in for the host platform: an entity or entry type read from metadata JSON. */
package kd.bos.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;

/**
 * Properties: the key "id" (alias "fid"), a tree entry's "pid", the fields in file order, then one
 * EntryProp per entry. getFields holds the fields only; a JSON field named like a property already
 * declared (such as "id" or a tree entry's "pid") is ignored.
 */
public class EntityType extends DynamicObjectType {
    protected final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
    protected LocaleString displayName;
    protected String alias;

    public EntityType(String name) {
        super(name);
    }

    /** The declared fields by name, in file order (no key, pid or entries). */
    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    /** From "displayName", else the name. */
    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getAlias() {
        return alias;
    }

    protected void readNames(JSONObject json) {
        alias = json.getString("alias");
        displayName = new LocaleString(json.containsKey("displayName") ? json.getString("displayName") : name);
    }

    /** Stand-in internal: reads key, fields and entries (recorded in root's getAllEntities). */
    protected void read(JSONObject json, MainEntityType root) {
        readNames(json);
        DynamicProperty pk = "String".equals(json.getString("pkType")) ? new TextProp() : new LongProp();
        primaryKey = pk.read(named("id", "fid"));
        addProperty(pk);
        if (this instanceof TreeEntryType) {
            addProperty(new LongProp().read(named("pid", "fpid")));
        }
        JSONArray list = json.getJSONArray("fields");
        for (int i = 0; list != null && i < list.size(); i++) {
            DynamicProperty p = create(list.getJSONObject(i));
            if (getProperty(p.getName()) != null) {
                continue;
            }
            addProperty(p);
            fields.put(p.getName(), p);
        }
        list = json.getJSONArray("entries");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject e = list.getJSONObject(i);
            String kind = e.getString("kind");
            String entry = e.getString("name");
            EntryType t = "TreeEntryType".equals(kind) ? new TreeEntryType(entry)
                    : "LinkEntryType".equals(kind) ? new LinkEntryType(entry) : new EntryType(entry);
            t.parent = this;
            root.allEntities.put(entry, t);
            t.read(e, root);
            addProperty(new EntryProp(t));
        }
    }

    private static JSONObject named(String name, String alias) {
        JSONObject j = new JSONObject();
        j.put("name", name);
        j.put("alias", alias);
        return j;
    }

    private static DynamicProperty create(JSONObject json) {
        String type = json.getString("type");
        String pkg = "JoinProperty".equals(type) ? "kd.bos.entity.list." : "kd.bos.entity.property.";
        try {
            return ((DynamicProperty) Class.forName(pkg + type).getDeclaredConstructor().newInstance()).read(json);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("unknown property type: " + type, e);
        }
    }
}
