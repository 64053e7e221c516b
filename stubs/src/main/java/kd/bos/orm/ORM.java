/* Stand-in for the host platform: the ORM, here only its ids. */
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** Ids from the one counter of ID. */
    public long[] genLongIds(String entityName, int count) {
        return ID.genLongIds(count);
    }
}
