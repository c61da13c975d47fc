/*
 * Holds values and helpers shared across the logger: the fields stamped on every flushed log,
 * session id creation, and logcat output gated by DefaultLogger's static log level.
 */
package jp.co.weltalin.android.yas.useractionlogger;

import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.co.weltalin.android.yas.core.LogManager;

/**
 * リモートロガーライブラリ内部で共通して扱うデータ、ロジックの集約クラス。
 */
class LogUtil {

    static final List<String> contentParamKeys = Arrays.asList("content_id", "id_type", "mtestid", "ss_join_id", "ss_join_id_type", "element_id", "view_type");

    /**
     * Read from the core LogManager once, when this class loads: sdkName takes its app id and
     * sdkVersion its device id.
     */
    static final String sdkName = LogManager.getInstance().getAppId();
    static final String sdkVersion = LogManager.getInstance().getDeviceId();

    static final String osVersion = Build.VERSION.RELEASE;

    /**
     * Falls back to the current time in milliseconds, as a string, if random UUID creation throws.
     */
    static String generateUuid() {
        String uuidStr;
        try {
            uuidStr = UUID.randomUUID().toString();
        } catch (Exception e) {
            uuidStr = Long.toString(System.currentTimeMillis());
        }
        return uuidStr;
    }

    // ログレベル 10: logcheck, 20: debug
    static void logDebug(String message) {
        // logDebug prints at level 10 or more and logInfo at 20 or more, both to logcat at debug
        // priority with the same tag; at the default level 0 neither prints.
        if (DefaultLogger.getLogLevel() >= 10) {
            Log.d("UserActionLogger", message);
        }
    }

    static void logInfo(String message) {
        if (DefaultLogger.getLogLevel() >= 20) {
            Log.d("UserActionLogger", message);
        }
    }

    /**
     * Stack traces go to standard error, and only at level 20 or more.
     */
    static void logException(Throwable e) {
        if (DefaultLogger.getLogLevel() >= 20) {
            e.printStackTrace();
        }
    }

}
