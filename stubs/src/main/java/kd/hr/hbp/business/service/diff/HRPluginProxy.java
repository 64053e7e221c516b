/* Stand-in for the maker's HR base library: extension-point proxy. */
package kd.hr.hbp.business.service.diff;

import java.util.function.Function;

/** Calls an extension point; no extension is registered here, so the default implementation runs. */
public class HRPluginProxy<T> {
    private final T defaultImpl;

    HRPluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    /** Applies the callback to the default implementation. */
    public void callBefore(Function<T, ?> callback) {
        callback.apply(defaultImpl);
    }
}
