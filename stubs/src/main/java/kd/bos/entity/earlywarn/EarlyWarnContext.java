/* Stand-in for the host platform: what the early-warning engine hands a message compiler. */
package kd.bos.entity.earlywarn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A warn-data list and a custom-data map, both live for the caller to fill. */
public class EarlyWarnContext {
    private final List<Object> warnDataList = new ArrayList<>();
    private final Map<String, Object> customDataMap = new HashMap<>();

    public List<Object> getWarnDataList() {
        return warnDataList;
    }

    public Object getCustomData(String key) {
        return customDataMap.get(key);
    }

    public Map<String, Object> getCustomDataMap() {
        return customDataMap;
    }
}
