/* Stand-in for the host platform: references to several rows of a base entity. */
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Values are MulBasedataDynamicObjectCollections whose rows hold "fbasedataid" (the referenced
 * object; "fbasedataid_id" its key). Set takes such rows, objects, keys or comma-separated keys.
 */
public class MulBasedataProp extends DynamicProperty implements IBasedataField {
    private String baseEntityId;
    private DynamicObjectType rowType;

    public MulBasedataProp() {
        super(DynamicObjectCollection.class);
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

    private DynamicObjectType rowType() {
        if (rowType == null) {
            rowType = new DynamicObjectType(name);
            JSONObject j = new JSONObject();
            j.put("name", "fbasedataid");
            j.put("baseEntity", baseEntityId);
            rowType.addProperty(new BasedataProp().read(j));
        }
        return rowType;
    }

    @Override
    public Object newValue() {
        return new MulBasedataDynamicObjectCollection(rowType());
    }

    @Override
    public Object convert(Object v) {
        if (v == null || v instanceof MulBasedataDynamicObjectCollection) {
            return v;
        }
        Collection<?> items = v instanceof Collection ? (Collection<?>) v : v instanceof Object[] ? Arrays.asList((Object[]) v)
                : v instanceof String ? Arrays.asList(((String) v).split(",")) : Collections.singletonList(v);
        DynamicObjectCollection rows = (DynamicObjectCollection) newValue();
        for (Object item : items) {
            Object ref = item;
            if (item instanceof DynamicObject && ((DynamicObject) item).values().containsKey("fbasedataid")) {
                ref = ((DynamicObject) item).get("fbasedataid");
            } else if (!(item instanceof DynamicObject)) {
                ref = BasedataProp.ref(baseEntityId, item instanceof String ? ((String) item).trim() : item);
            }
            if (ref instanceof DynamicObject) {
                rows.addNew().set("fbasedataid", ref);
            }
        }
        return rows;
    }
}
