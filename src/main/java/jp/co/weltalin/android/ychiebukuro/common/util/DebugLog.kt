package jp.co.weltalin.android.ychiebukuro.common.util

import android.util.Log

object DebugLog {
    /**
     * Fixed at false, so every method below returns at once and nothing is logged or printed.
     */
    private val debugEnabled = false

    /**
     * デバッグ用のログ
     *
     * @param tag タグ
     * @param message ログ内容
     */
    @JvmStatic
    fun logDebug(tag: String, message: String?) {
        if (!debugEnabled) {
            return
        }
        // A null message is written as the text "null".
        Log.d(tag, message ?: "null")
    }

    /**
     * デバッグ用のエラーログ
     *
     * @param tag タグ
     * @param message ログ内容
     */
    @JvmStatic
    fun logError(tag: String, message: String?) {
        if (!debugEnabled) {
            return
        }
        Log.e(tag, message ?: "null")
    }

    /**
     * デバッグ用のエラーログ(スタックトレース)
     *
     * @param throwable スタックトレース
     */
    @JvmStatic
    fun logThrowable(throwable: Throwable) {
        if (!debugEnabled) {
            return
        }
        throwable.printStackTrace()
    }
}
