/* Stand-in for the host platform: a flex field. */
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FlexProp extends DynamicProperty {
    private String basePropertyKey;

    /** Also reads "basePropertyKey". */
    @Override
    public DynamicProperty read(JSONObject json) {
        super.read(json);
        basePropertyKey = json.getString("basePropertyKey");
        return this;
    }

    public String getBasePropertyKey() {
        return basePropertyKey;
    }
}
