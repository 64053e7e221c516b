/* Stand-in for the host platform: a main entity type read from metadata JSON. */
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    protected final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    protected String mainOrg;

    public MainEntityType(String name) {
        super(name);
    }

    /** This type first, then every entry type (sub-entries after their entry). */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    /** The fields of every type of getAllEntities (first of a name wins). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        allEntities.values().forEach(t -> t.getFields().forEach(all::putIfAbsent));
        return all;
    }

    /** The "mainOrg" of the JSON, null when none. */
    public String getMainOrg() {
        return mainOrg;
    }

    /** Stand-in internal: reads the entity from its metadata JSON. */
    public void read(JSONObject json) {
        mainOrg = json.getString("mainOrg");
        allEntities.put(name, this);
        read(json, this);
    }
}
