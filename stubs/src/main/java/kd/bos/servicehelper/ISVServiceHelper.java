/* Stand-in for the host platform: the developer (ISV) check, read from the system property "isv". */
package kd.bos.servicehelper;

public class ISVServiceHelper {
    /** True when the system property "isv" is unset, else that property read as a boolean ("true" gives true). */
    public static boolean isKingdeeISV() {
        String isv = System.getProperty("isv");
        return isv == null || Boolean.parseBoolean(isv.trim());
    }
}
