/* Stand-in for the host platform: database helpers, here only ids. */
package kd.bos.servicehelper;

import kd.bos.id.ID;

public class DBServiceHelper {
    /** Ids from the one counter of ID. */
    public static long[] genLongIds(String tableName, int count) {
        return ID.genLongIds(count);
    }
}
