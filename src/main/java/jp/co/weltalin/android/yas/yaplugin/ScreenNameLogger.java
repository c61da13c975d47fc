/*
 * Sends a screen view for an activity only when its class name is listed in the screen name map,
 * through every logger whose config enables screen views.
 */
package jp.co.weltalin.android.yas.yaplugin;

import java.util.Map;

/**
 * 画面ログの送信処理を担当するロガークラス。
 *
 */
class ScreenNameLogger {
    static void logScreenView(String name) {
        Map<String, String> screenNameMap = LoggerManager.getScreenNameMap();

        // Unlisted activities send nothing.
        if (screenNameMap.containsKey(name)) {
            String screenName = name;
            // A listed key with a null value sends the class name itself, for example
            // "a.b.MainActivity".
            if (screenNameMap.get(name) != null) {
                screenName = screenNameMap.get(name);
            }
            for (Map.Entry<Logger, AutoLoggingConfig> loggerEntry
                    : LoggerManager.getLoggers().entrySet()) {
                if (loggerEntry.getValue() != null && loggerEntry.getValue().isScreenView()) {
                    loggerEntry.getKey().setScreenName(screenName);
                    loggerEntry.getKey().send();
                }
            }
        }
    }
}
