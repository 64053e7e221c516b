/* Stand-in for the maker's base library: date helpers. */
package kd.hdtc.hrdbs.common.util;

import java.util.Date;
import java.util.TimeZone;

/** Date helpers. */
public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /** The instant of the epoch millis; an instant needs no zone. */
    public static Date parseDateByTimeStamp(Long timestamp, TimeZone timeZone) {
        return new Date(timestamp);
    }
}
