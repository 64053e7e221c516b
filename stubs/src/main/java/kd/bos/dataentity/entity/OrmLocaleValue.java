/* Stand-in for the host platform: a multi-language value, locale to text. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class OrmLocaleValue extends HashMap<String, String> {
    public OrmLocaleValue() {
    }

    public OrmLocaleValue(Map<String, String> values) {
        super(values);
    }

    /** The "zh_CN" text, else the first one, else null. */
    public String getLocaleValue() {
        return containsKey("zh_CN") ? get("zh_CN") : values().stream().findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
