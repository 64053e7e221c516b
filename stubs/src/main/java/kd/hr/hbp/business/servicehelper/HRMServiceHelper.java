/* Stand-in for the maker's HR base library: remote micro-service calls. */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls a method of a remote service's in-process stand-in by name. */
public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    /** Runs static method {@code methodName} (matched by name and argument count) of the stand-in of app/service. */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        String cls = "kd.hr." + appId + ".servicehelper.stub." + serviceName.substring(1);
        try {
            for (Method m : Class.forName(cls).getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            throw new IllegalStateException("no service " + appId + "/" + serviceName, e);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
        }
        throw new IllegalStateException("no method " + serviceName + "." + methodName);
    }
}
