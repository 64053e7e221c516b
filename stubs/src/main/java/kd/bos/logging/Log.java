/* Stand-in for the host platform: a logger. */
package kd.bos.logging;

public interface Log {
    /** {} in msg are replaced by args in turn. */
    void info(String msg, Object... args);

    void error(String msg, Throwable t);
}
