/* Stand-in for the host platform: a query entity, a main entity joined with others. */
package kd.bos.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.list.JoinEntity;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Properties and fields: those of the main and joined types, each keeping its own parent.
 * getAllEntities: main, then joined types by name. The key is the main type's.
 */
public class QueryEntityType extends MainEntityType {
    private MainEntityType mainType;
    private final List<JoinEntity> joins = new ArrayList<>();

    public QueryEntityType(String name) {
        super(name);
    }

    @Override
    public void read(JSONObject json) {
        readNames(json);
        mainOrg = json.getString("mainOrg");
        mainType = MetadataServiceHelper.getDataEntityType(json.getString("mainEntity"));
        primaryKey = mainType.getPrimaryKey();
        add(mainType);
        JSONArray list = json.getJSONArray("joins");
        for (int i = 0; list != null && i < list.size(); i++) {
            String entity = list.getJSONObject(i).getString("entity");
            joins.add(new JoinEntity(entity));
            add(MetadataServiceHelper.getDataEntityType(entity));
        }
    }

    private void add(MainEntityType type) {
        allEntities.put(type.getName(), type);
        for (IDataEntityProperty p : type.getProperties()) {
            addProperty((DynamicProperty) p);
        }
        type.getFields().forEach(fields::putIfAbsent);
    }

    /** The main entity's name. */
    public String getEntityName() {
        return mainType.getName();
    }

    public List<JoinEntity> getJoinEntitys() {
        return joins;
    }

    public MainEntityType getMainEntityType() {
        return mainType;
    }
}
