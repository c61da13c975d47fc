/*
 * Persists one disabled flag in a private preferences file, and the flag reads false until it is
 * set. apply writes to disk in the background, while reads in this process see the new value at
 * once.
 */
package jp.co.weltalin.android.abusesdk

import android.content.Context

/**
 * 判定を止めたかどうかを保存する
 */
internal interface AbusePredictPreferences {
    fun isDisabled(): Boolean
    fun setDisabled(disabled: Boolean)
}

internal class DefaultAbusePredictPreferences(context: Context) : AbusePredictPreferences {
    private val preferences =
        context.getSharedPreferences("abuse_predict_preferences", Context.MODE_PRIVATE)

    override fun isDisabled(): Boolean = preferences.getBoolean("disabled", false)

    override fun setDisabled(disabled: Boolean) {
        preferences.edit().putBoolean("disabled", disabled).apply()
    }
}
