/* Stand-in for the maker's base library: JSON helpers over fastjson. */
package kd.hdtc.hrdbs.common.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

/** JSON text to and from objects; fastjson failures come out as IOException. */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static String toString(Object obj) throws IOException {
        try {
            return JSON.toJSONString(obj);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    public static <T> T cast(String json, Class<T> cls) throws IOException {
        try {
            return JSON.parseObject(json, cls);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
