/*
 * Keeps one shared reporter that writes internal errors as warnings under the YASCore tag, joining
 * the title and message with a colon.
 */
package jp.co.weltalin.android.yas.core;

import android.util.Log;

/**
 * 内部エラーの報告窓口
 */
class ErrorReporter
{
    private static final ErrorReporter instance = new ErrorReporter();

    static ErrorReporter getInstance()
    {
        return instance;
    }

    void report(String title, String message, Throwable e)
    {
        Log.w("YASCore", title + ": " + message, e);
    }
}
