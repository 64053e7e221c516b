/* Stand-in for the host platform: loggers writing to standard error. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        String name = cls.getSimpleName();
        return new Log() {
            private void write(String level, String msg, Object[] args) {
                StringBuilder s = new StringBuilder(String.valueOf(msg));
                for (int i = 0, at = s.indexOf("{}"); args != null && i < args.length && at >= 0; i++, at = s.indexOf("{}", at)) {
                    String v = String.valueOf(args[i]);
                    s.replace(at, at + 2, v);
                    at += v.length();
                }
                System.err.println(level + " " + name + " - " + s);
                if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                    ((Throwable) args[args.length - 1]).printStackTrace();
                }
            }

            @Override
            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            @Override
            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            @Override
            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            @Override
            public void error(String msg, Throwable t) {
                write("ERROR", msg, new Object[]{t});
            }
        };
    }
}
