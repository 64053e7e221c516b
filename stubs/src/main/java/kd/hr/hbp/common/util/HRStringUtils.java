/* Stand-in for the maker's HR base library: string checks. */
package kd.hr.hbp.common.util;

import java.util.Objects;

/** Null-safe string checks. */
public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
