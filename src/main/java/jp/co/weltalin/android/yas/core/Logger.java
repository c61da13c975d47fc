/*
 * Writes internal debug messages and exceptions under the YASCore tag; a null message is written
 * as the text null.
 */
package jp.co.weltalin.android.yas.core;

import android.util.Log;

/**
 * YASの内部ログ出力
 */
class Logger
{
    static void log(String message)
    {
        Log.d("YASCore", String.valueOf(message));
    }

    static void log(Throwable e)
    {
        Log.d("YASCore", String.valueOf(e), e);
    }
}
