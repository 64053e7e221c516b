/* Stand-in for the host platform: loggers writing to standard error. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        String name = cls.getSimpleName();
        return new Log() {
            @Override
            public void info(String msg, Object... args) {
                StringBuilder s = new StringBuilder(String.valueOf(msg));
                for (int i = 0, at = s.indexOf("{}"); args != null && i < args.length && at >= 0; i++, at = s.indexOf("{}", at)) {
                    String v = String.valueOf(args[i]);
                    s.replace(at, at + 2, v);
                    at += v.length();
                }
                System.err.println("INFO " + name + " - " + s);
            }

            @Override
            public void error(String msg, Throwable t) {
                System.err.println("ERROR " + name + " - " + msg);
                if (t != null) {
                    t.printStackTrace();
                }
            }
        };
    }
}
