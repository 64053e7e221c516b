/* Stand-in for the host platform: resource texts; returns the given text itself. */
package kd.bos.dataentity.resource;

public class ResManager {
    /** The text unchanged, each {i} replaced by args[i]. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        String s = text;
        for (int i = 0; s != null && args != null && i < args.length; i++) {
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return s;
    }
}
