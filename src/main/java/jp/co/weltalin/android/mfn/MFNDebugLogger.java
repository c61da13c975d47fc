/*
 * Logging sink that takes a message, an optional throwable and one of three severities.
 */
package jp.co.weltalin.android.mfn;

/**
 * ログの出力先
 */
public interface MFNDebugLogger {

    enum LogLevel {
        Info,
        Warn,
        Critical
    }

    void log(String msg, Throwable tr, LogLevel logLevel);
}
