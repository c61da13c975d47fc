/*
 * Three-method logging interface: an error with an exception, plus info and debug messages.
 */
package jp.co.weltalin.android.forceupdate.log;

/**
 * Sink for the library's log output, installed through LoggerHolder.
 */
public interface Logger {
    void error(String message, Exception ex);
    void info(String message);
    void debug(String message);
}
