/*
 * Holds a process-wide debug flag, off by default, that library code checks before it writes debug
 * logs.
 */
package jp.co.weltalin.android.lib.powerconnect;

/**
 * 定数クラス
 *
 */
public class Const {

    private static boolean debugEnabled = false;

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void setDebugMode(boolean enabled) {
        debugEnabled = enabled;
    }

}
