/* Stand-in for the host platform: a reference to one row of a base entity. */
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;

/** Values are DynamicObjects; set with a key resolves it from the store. */
public class BasedataProp extends DynamicProperty implements IBasedataField {
    private String baseEntityId;

    public BasedataProp() {
        super(DynamicObject.class);
    }

    /** Also reads "baseEntity". */
    @Override
    public DynamicProperty read(JSONObject json) {
        super.read(json);
        baseEntityId = json.getString("baseEntity");
        return this;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public IDataEntityType getComplexType() {
        return MetadataServiceHelper.getDataEntityType(baseEntityId);
    }

    @Override
    public Object convert(Object v) {
        return v == null || v instanceof DynamicObject ? v : ref(baseEntityId, v);
    }

    /**
     * The stored row of that key (a copy), else an object holding only the key; null for an empty
     * key ("", 0); text that is no key, or a key of an unknown entity, is kept as given.
     */
    static Object ref(String entity, Object pk) {
        if (!MetadataServiceHelper.exists(entity)) {
            return pk;
        }
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
        Object key = DataStore.key(type, pk);
        if (key == null) {
            return pk instanceof String && !((String) pk).trim().matches("0?") ? pk : null;
        }
        DynamicObject obj = DataStore.loadSingle(entity, key);
        if (obj == null) {
            obj = new DynamicObject(type);
            obj.set(type.getPrimaryKey().getName(), key);
        }
        return obj;
    }
}
