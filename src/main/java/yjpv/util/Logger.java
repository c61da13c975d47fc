/*
 * Writes library log lines under one tag through a single private method. The public helpers fix
 * the level, and only setEnabled(true) lets DEBUG and VERBOSE through.
 */
package yjpv.util;

import android.util.Log;

/**
 * ロガー拡張.
 *
 * 有効化されていない場合はINFO未満のログを出さないように制御
 *
 * */
public class Logger
{
    /**
     * Defaults to false. Every sendTracking call overwrites it, so the most recent caller's flag
     * applies process-wide.
     */
    private static boolean enabled;

    private static int log(final int level, final String msg, final Throwable tr) {
        // When disabled, VERBOSE and DEBUG are dropped with -1; INFO and above are always written.
        if (!isEnabled() && Log.INFO > level) {
            return -1;
        }

        switch (level) {
            case Log.VERBOSE: {
                // For the five standard levels, the result is what android.util.Log returns; the
                // throwable is passed along and may be null.
                return Log.v("YJPvLibrary", msg, tr);
            }

            case Log.DEBUG: {
                return Log.d("YJPvLibrary", msg, tr);
            }

            case Log.INFO: {
                return Log.i("YJPvLibrary", msg, tr);
            }

            case Log.WARN: {
                return Log.w("YJPvLibrary", msg, tr);
            }

            case Log.ERROR: {
                return Log.e("YJPvLibrary", msg, tr);
            }

            // ASSERT and unknown levels log an error line naming the level instead of the message,
            // and return -1.
            case Log.ASSERT: // fail through
            default: {
                Log.e("YJPvLibrary", "Invalid Tag : " + level);
                return -1;
            }
        }
    }

    /**
     * Dropped with -1 unless logging is enabled, since DEBUG (3) is below INFO (4).
     */
    public static int logDebug(final String message) {
        return log(Log.DEBUG, message, null);
    }

    /**
     * WARN is at or above INFO, so this is written even when disabled, with the throwable's stack
     * trace.
     */
    public static int logWarnWithThrowable(final String message, final Throwable ex) {
        return log(Log.WARN, message, ex);
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    private static boolean isEnabled() {
        return Logger.enabled;
    }


    /**
     * Like logWarnWithThrowable but without a stack trace, and likewise always written.
     */
    public static int logWarn(final String message) {
        return log(Log.WARN, message, null);
    }
}
