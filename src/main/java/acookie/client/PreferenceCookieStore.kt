/*
 * Wraps one SharedPreferences file, opened by initPreferences, that every getter and putter relies
 * on. Before that call, the getters return false, 0, 0 or null instead of the passed default, and
 * every put is silently dropped. The context argument of the getters and putters is not used; only
 * the context passed to initPreferences chooses the file.
 */
package acookie.client

import acookie.store.PrefStore
import android.content.Context
import android.content.SharedPreferences

/**
 * Cookie等的Preference存储工具
 */
class PreferenceCookieStore : PrefStore {

    /**
     * アプリケーション固有の設定値の保存先
     */
    @JvmField
    var preferences: SharedPreferences? = null

    /**
     * 初始化偏好
     *
     * @param context コンテキスト
     * @param name 保存ファイル名
     * @param mode 保存ファイルのモード
     */
    override fun initPreferences(context: Context, name: String, mode: Int) {
        // 既に初期化済みの場合は、再度実行しない
        if (preferences != null) {
            return
        }

        // Later calls with another name or mode keep this first file, because the guard above
        // returns early.
        preferences = context.getSharedPreferences(name, mode)
    }

    override fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        return if (preferences == null) {
            false
        } else preferences!!.getBoolean(key, defValue)

    }

    override fun getInt(context: Context, key: String, defValue: Int): Int {
        return if (preferences == null) {
            0
        } else preferences!!.getInt(key, defValue)

    }

    override fun getLong(context: Context, key: String, defValue: Long): Long {
        return if (preferences == null) {
            0
        } else preferences!!.getLong(key, defValue)

    }

    override fun getString(context: Context, key: String, defValue: String?): String? {
        return if (preferences == null) {
            null
        } else preferences!!.getString(key, defValue)

    }

    override fun putBoolean(context: Context, key: String, value: Boolean) {
        if (preferences == null) {
            return
        }

        val editor = preferences!!.edit()
        editor.putBoolean(key, value)
        // apply writes to disk asynchronously, but getters see the new value in memory at once.
        editor.apply()
    }

    override fun putInt(context: Context, key: String, value: Int) {
        if (preferences == null) {
            return
        }

        val editor = preferences!!.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    override fun putLong(context: Context, key: String, value: Long) {
        if (preferences == null) {
            return
        }

        val editor = preferences!!.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    override fun putString(context: Context, key: String, value: String?) {
        if (preferences == null) {
            return
        }

        val editor = preferences!!.edit()
        // Passing a null value to putString removes the key, so a later getString returns its
        // default.
        editor.putString(key, value)
        editor.apply()
    }
}
