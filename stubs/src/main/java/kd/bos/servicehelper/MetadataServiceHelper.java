/* Stand-in for the host platform: entity metadata, read from metadata/<name>.json on the class path. */
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;

public class MetadataServiceHelper {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    /** The entity's type, read once; IllegalArgumentException when there is no such file. */
    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            JSONObject json = json(entityName);
            if (json == null) {
                throw new IllegalArgumentException("unknown entity: " + entityName);
            }
            type = "QueryEntityType".equals(json.getString("kind"))
                    ? new QueryEntityType(entityName) : new MainEntityType(entityName);
            type.read(json);
            TYPES.put(entityName, type);
        }
        return type;
    }

    /** Stand-in internal: whether the entity has a metadata file. */
    public static boolean exists(String entityName) {
        return TYPES.containsKey(entityName)
                || MetadataServiceHelper.class.getClassLoader().getResource(path(entityName)) != null;
    }

    /**
     * Stand-in internal: the designer items, one EntityItem per field of every type of
     * getAllEntities in file order, then one DateRangeField/TimeRangeField per declared range.
     */
    public static List<EntityItem<?>> getEntityItems(String entity) {
        List<EntityItem<?>> items = new ArrayList<>();
        for (EntityType t : getDataEntityType(entity).getAllEntities().values()) {
            t.getFields().keySet().forEach(k -> items.add(new EntityItem<>(k)));
        }
        for (JSONObject r : ranges(json(entity), new ArrayList<>())) {
            items.add("TimeRangeField".equals(r.getString("type"))
                    ? new TimeRangeField(r.getString("key"), r.getString("start"), r.getString("end"))
                    : new DateRangeField(r.getString("key"), r.getString("start"), r.getString("end")));
        }
        return items;
    }

    /**
     * Stand-in internal: the form controls, one per field in the order of getEntityItems; the two
     * fields of a range share one control, keyed by the range, at the place of the first.
     */
    public static List<ControlAp<?>> getControls(String entity) {
        Map<String, String> rangeOf = new HashMap<>();
        for (JSONObject r : ranges(json(entity), new ArrayList<>())) {
            rangeOf.put(r.getString("start"), r.getString("key"));
            rangeOf.put(r.getString("end"), r.getString("key"));
        }
        List<ControlAp<?>> controls = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (EntityType t : getDataEntityType(entity).getAllEntities().values()) {
            for (String k : t.getFields().keySet()) {
                String key = rangeOf.getOrDefault(k, k);
                if (seen.add(key)) {
                    controls.add(new ControlAp<>(key));
                }
            }
        }
        return controls;
    }

    private static List<JSONObject> ranges(JSONObject json, List<JSONObject> out) {
        JSONArray list = json == null ? null : json.getJSONArray("ranges");
        for (int i = 0; list != null && i < list.size(); i++) {
            out.add(list.getJSONObject(i));
        }
        list = json == null ? null : json.getJSONArray("entries");
        for (int i = 0; list != null && i < list.size(); i++) {
            ranges(list.getJSONObject(i), out);
        }
        return out;
    }

    private static String path(String entity) {
        return "metadata/" + entity + ".json";
    }

    /** Stand-in internal: the parsed metadata/&lt;entity&gt;.json, null when there is none. */
    public static JSONObject json(String entity) {
        try (InputStream in = MetadataServiceHelper.class.getClassLoader().getResourceAsStream(path(entity))) {
            return in == null ? null : JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
