/*
 * Static gate in front of android.util.Log that writes every message under the tag "Approach",
 * with the caller's tag in brackets. A message is written only when enabled is TRUE and the
 * ordinal of logLevel is at or below the message's level. With the default Info, info and error
 * messages print and debug messages do not.
 */
package jp.co.weltalin.approach;

import android.util.Log;

public class ApproachLogger {
    /**
     * A Boolean rather than a boolean: null disables output, because each check compares against
     * Boolean.TRUE.
     */
    public static Boolean enabled = Boolean.TRUE;
    public static LogLevel logLevel = LogLevel.Info;

    public static void debug(String tag, String info) {
        if (Boolean.TRUE.equals(enabled)) {
            if (logLevel.ordinal() <= LogLevel.Debug.ordinal()) {
                String msg = "[" + tag + "] " + info;
                Log.d("Approach", msg);
            }
        }
    }

    public static void error(String tag, String info) {
        if (Boolean.TRUE.equals(enabled)) {
            if (logLevel.ordinal() <= LogLevel.Error.ordinal()) {
                String msg = "[" + tag + "] " + info;
                Log.e("Approach", msg);
            }
        }
    }

    public static void info(String tag, String info) {
        if (Boolean.TRUE.equals(enabled)) {
            if (logLevel.ordinal() <= LogLevel.Info.ordinal()) {
                String msg = "[" + tag + "] " + info;
                Log.i("Approach", msg);
            }
        }
    }

    public static void debugWithException(String tag, String info, Exception e) {
        if (Boolean.TRUE.equals(enabled)) {
            if (logLevel.ordinal() <= LogLevel.Debug.ordinal()) {
                String msg = "[" + tag + "] " + info;
                Log.d("Approach", msg, e);
            }
        }
    }

    public static void errorWithException(String tag, String info, Exception e) {
        if (Boolean.TRUE.equals(enabled)) {
            if (logLevel.ordinal() <= LogLevel.Error.ordinal()) {
                String msg = "[" + tag + "] " + info;
                Log.e("Approach", msg);
                // The stack trace goes through debugWithException, so it appears only at Debug
                // level; at Info or Error only the message line is printed.
                debugWithException(tag, "Stack Trace:", e);
            }
        }
    }

    /**
     * Declaration order defines severity, so reordering these constants changes which messages
     * pass the ordinal checks.
     */
    public enum LogLevel {
        Debug,
        Info,
        Error,
    }
}
