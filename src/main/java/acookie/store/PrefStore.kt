package acookie.store

import android.content.Context

/**
 * The library's preferences. Its users open the file with prepare (or get with the file's name
 * and mode) and read and write values through get and put, which pick the value's type from the
 * default or the value given.
 */
interface PrefStore {
    fun initPreferences(context: Context, name: String, mode: Int)
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean
    fun getInt(context: Context, key: String, defValue: Int): Int
    fun getLong(context: Context, key: String, defValue: Long): Long
    fun getString(context: Context, key: String, defValue: String?): String?
    fun putBoolean2(context: Context, key: String, value: Boolean)
    fun putInt2(context: Context, key: String, value: Int)
    fun putLong2(context: Context, key: String, value: Long)
    fun putString2(context: Context, key: String, value: String?)

    fun prepare(context: Context, name: String, mode: Int) = initPreferences(context, name, mode)
    fun get(context: Context, name: String, mode: Int) = initPreferences(context, name, mode)
    fun get(context: Context, key: String, defValue: String?): String? = getString(context, key, defValue)
    fun get(context: Context, key: String, defValue: Boolean): Boolean = getBoolean(context, key, defValue)
    fun get(context: Context, key: String, defValue: Long): Long = getLong(context, key, defValue)
    fun put(context: Context, key: String, value: String?) = putString2(context, key, value)
    fun put(context: Context, key: String, value: Long) = putLong2(context, key, value)
    fun putBoolean(context: Context, key: String, value: Boolean) = putBoolean2(context, key, value)
    fun putInt(context: Context, key: String, value: Int) = putInt2(context, key, value)
    fun putLong(context: Context, key: String, value: Long) = putLong2(context, key, value)
    fun putString(context: Context, key: String, value: String?) = putString2(context, key, value)
}
