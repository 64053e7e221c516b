/* Stand-in for the maker's HR base library: extension-point proxy factory. */
package kd.hr.hbp.business.service.diff;

/** Creates extension-point proxies. */
public final class HRPlugInProxyFactory {
    private HRPlugInProxyFactory() {
    }

    /** A proxy over the default implementation; the extension point and last argument are unused. */
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> extClass, String extPoint, Object unused) {
        return new HRPluginProxy<>(defaultImpl);
    }
}
