/* Stand-in for the host platform: an item class field. */
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ItemClassProp extends DynamicProperty {
    private String typePropName;

    /** Also reads "typePropName". */
    @Override
    public DynamicProperty read(JSONObject json) {
        super.read(json);
        typePropName = json.getString("typePropName");
        return this;
    }

    public String getTypePropName() {
        return typePropName;
    }
}
