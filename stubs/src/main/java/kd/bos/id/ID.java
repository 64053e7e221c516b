/* Stand-in for the host platform: the id generator, one counter for all ids of the stand-in. */
package kd.bos.id;

public class ID {
    private static long next = 100000L;

    /** The next count ids of the counter. */
    public static synchronized long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = next++;
        }
        return ids;
    }
}
