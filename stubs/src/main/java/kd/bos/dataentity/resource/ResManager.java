/* Stand-in for the host platform: resource texts; returns the given text itself. */
package kd.bos.dataentity.resource;

public class ResManager {
    /** The text unchanged. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}
