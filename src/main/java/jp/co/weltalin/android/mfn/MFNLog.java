/*
 * Routes the SDK's info and warn messages to one shared LogcatDebugLogger, but only while
 * debugEnabled is true. It starts false, so by default every call writes nothing.
 */
package jp.co.weltalin.android.mfn;

/**
 * ログを出力するクラスです。
 */
class MFNLog {

    /**
     * Static and shared by all four logging methods.
     */
    private static MFNDebugLogger logger = new LogcatDebugLogger();

    private static boolean debugEnabled;

    /**
     * ログを出力します。
     * @param msg ログ出力するメッセージ
     */
    static void info(String msg) {
        if (debugEnabled) {
            logger.log(msg, null, MFNDebugLogger.LogLevel.Info);
        }
    }

    /**
     * ログを出力します。
     * @param msg ログ出力するメッセージ
     */
    static void warn(String msg) {
        if (debugEnabled) {
            logger.log(msg, null, MFNDebugLogger.LogLevel.Warn);
        }
    }

    /**
     * ログを出力します。
     * @param msg ログ出力するメッセージ
     * @param tr ログ出力する例外
     */
    static void info(String msg, Throwable tr) {
        if (debugEnabled) {
            logger.log(msg, tr, MFNDebugLogger.LogLevel.Info);
        }
    }

    /**
     * ログを出力します。
     * @param msg ログ出力するメッセージ
     * @param tr ログ出力する例外
     */
    static void warn(String msg, Throwable tr) {
        if (debugEnabled) {
            logger.log(msg, tr, MFNDebugLogger.LogLevel.Warn);
        }
    }

    /**
     * LOGCATにタイムスタンプを出力するクラスです。
     */
    static class LogcatDebugLogger implements MFNDebugLogger {

        private String format(String msg, String logLevel) {
            // java.sql.Timestamp prints local time with fractional seconds, which gives entries of
            // the form "<time> [Warn] message".
            return String.format("%s [%s] %s", new java.sql.Timestamp(System.currentTimeMillis()), logLevel, msg);
        }

        @Override
        public void log(String msg, Throwable tr, LogLevel logLevel) {
            // Info and Warn each write two entries: the bare message, then the timestamped one,
            // which alone carries the exception. Info goes to the debug level and Warn to the
            // warning level.
            switch (logLevel) {
                case Info:
                    android.util.Log.d("[MFN]", msg);
                    if (tr != null) {
                        android.util.Log.d("[MFN]", format(msg, "Info"), tr);
                    } else {
                        android.util.Log.d("[MFN]", format(msg, "Info"));
                    }
                    break;

                case Warn:
                    android.util.Log.w("[MFN]", msg);
                    if (tr != null) {
                        android.util.Log.w("[MFN]", format(msg, "Warn"), tr);
                    } else {
                        android.util.Log.w("[MFN]", format(msg, "Warn"));
                    }
                    break;

                // Critical writes only the timestamped entry, at error level; none of MFNLog's own
                // methods passes Critical.
                case Critical:
                    if (tr != null) {
                        android.util.Log.e("[MFN]", format(msg, "Critical"), tr);
                    } else {
                        android.util.Log.e("[MFN]", format(msg, "Critical"));
                    }
                    break;
            }
        }
    }
}
