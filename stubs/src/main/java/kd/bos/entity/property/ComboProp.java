/* Stand-in for the host platform: a combo field with its items. */
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends FieldProp {
    private final List<Item> items = new ArrayList<>();

    public ComboProp() {
        super(String.class);
    }

    /** Also reads "items": [{"name", "value"}]. */
    @Override
    public DynamicProperty read(JSONObject json) {
        super.read(json);
        JSONArray list = json.getJSONArray("items");
        for (int i = 0; list != null && i < list.size(); i++) {
            items.add(new Item(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("value")));
        }
        return this;
    }

    public List<Item> getComboItems() {
        return items;
    }

    @Override
    public Object convert(Object v) {
        return text(v);
    }

    /** One combo item. */
    public static class Item {
        private final String name;
        private final String value;

        public Item(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
