/* Stand-in for the maker's base library: string checks. */
package kd.hdtc.hrdbs.common.util;

import java.util.Objects;

/** Null-safe string checks. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return a == null || b == null ? a == b : Objects.equals(a.toString(), b.toString());
    }
}
