/*
 * Static logging front end that sends every message under one tag and filters it by
 * LogLevel.getLevel(). Each public wrapper fixes a priority and passes a throwable or null. It
 * returns what the android.util.Log call returns, or -1 when nothing is logged.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.util.Log;

public final class Logger {

    /**
     * The one-argument wrappers pass a null throwable, so no stack trace is added to the message.
     */
    public static int logDebug(String msg) {
        return logAtLevel(Log.DEBUG, msg, null);
    }

    public static int logDebug(String msg, Throwable tr) {
        return logAtLevel(Log.DEBUG, msg, tr);
    }

    public static int logInfo(String msg) {
        return logAtLevel(Log.INFO, msg, null);
    }

    public static int logError(String msg) {
        return logAtLevel(Log.ERROR, msg, null);
    }

    public static int logError(String msg, Throwable tr) {
        return logAtLevel(Log.ERROR, msg, tr);
    }

    public static int logWarning(String msg) {
        return logAtLevel(Log.WARN, msg, null);
    }

    public static int logWarning(String msg, Throwable tr) {
        return logAtLevel(Log.WARN, msg, tr);
    }

    /**
     * Every message goes out under the single tag "YJAdSDK".
     */
    public static int logAtLevel(int priority, String msg, Throwable tr) {
        return logWithTag(priority, "YJAdSDK", msg, tr);
    }

    private static int logWithTag(int priority, String tag, String msg, Throwable tr) {
        // Messages below the current level return -1 without logging.
        if (LogLevel.getLevel() > priority) {
            return -1;
        }
        // Example: with the level at Log.WARN (5), logDebug (3) fails the check above and returns
        // -1, while logError (6) reaches Log.e.
        switch (priority) {
            case Log.VERBOSE:
                // Each branch returns the byte count that Log reports for the write.
                return Log.v(tag, msg, tr);
            case Log.DEBUG:
                return Log.d(tag, msg, tr);
            case Log.INFO:
                return Log.i(tag, msg, tr);
            case Log.WARN:
                return Log.w(tag, msg, tr);
            case Log.ERROR:
                return Log.e(tag, msg, tr);
            default:
                // A priority that passes the level check but is unhandled, such as Log.ASSERT (7),
                // ends here and is logged as an error.
                Log.e(tag, "Not valid parameter kind : " + priority);
                return -1;
        }
    }

}
