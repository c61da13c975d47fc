/*
 * Writes the plugin's warnings and errors under one fixed tag; for a Throwable, its string form is
 * the message.
 */
package jp.co.weltalin.android.yas.yaplugin;

import android.util.Log;

/**
 * プラグイン内部の警告・エラーを出力するクラス。
 */
class ErrorLogger {
    private static final String TAG = "YASYahooAnalytics";

    static void logWarning(String message) {
        Log.w(TAG, message);
    }

    static void logError(String message) {
        Log.e(TAG, message);
    }

    static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
