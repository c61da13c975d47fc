package jp.co.weltalin.android.ads.sharedlib.util;

import android.util.Log;

public abstract class LogLevel {
    private static int level;
    static {
        // Log.INFO is 4, so DEBUG (3) and VERBOSE (2) are filtered out in Logger.
        level = Log.INFO;
    }

    public static synchronized int getLevel() {
        return LogLevel.level;
    }
}
