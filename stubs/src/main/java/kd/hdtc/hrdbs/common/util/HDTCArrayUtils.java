/* Stand-in for the maker's base library: array checks. */
package kd.hdtc.hrdbs.common.util;

/** Null-safe array check. */
public final class HDTCArrayUtils {
    private HDTCArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
