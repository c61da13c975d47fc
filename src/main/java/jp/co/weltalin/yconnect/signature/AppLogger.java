/*
 * Filters Android log output by a shared static threshold. Each of error, info and warn prints
 * only when its fixed priority is at or above the current level, and that level starts at INFO.
 * The debug method never prints.
 */
package jp.co.weltalin.yconnect.signature;

import android.util.Log;

/**
 * ログ管理クラス.
 */
public class AppLogger {
    private int priority;

    static {
        new AppLogger(0);
    }

    public static final AppLogger DEBUG = new AppLogger(1);
    public static final AppLogger INFO = new AppLogger(2);
    public static final AppLogger WARN = new AppLogger(3);
    public static final AppLogger ERROR = new AppLogger(4);

    /**
     * The default threshold INFO (2) lets info, warn and error through; after setLevel(ERROR),
     * info (2 >= 4 is false) and warn are dropped.
     */
    private static AppLogger level = INFO;

    private AppLogger(int priority) {
        this.priority = priority;
    }

    public static void setLevel(AppLogger level) {
        AppLogger.level = level;
    }

    public static void error(String tag, String msg) {
        // A null message is logged as an empty string.
        if (msg == null) {
            msg = "";
        }
        if (ERROR.priority >= level.priority) {
            Log.e(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        if (INFO.priority >= level.priority) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        if (WARN.priority >= level.priority) {
            Log.w(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (DEBUG.priority >= level.priority) {
            // デバッグログは出力しない
        }
    }
}
