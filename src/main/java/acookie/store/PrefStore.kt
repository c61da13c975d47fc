/*
 * Implementers supply initPreferences and the typed getters and putters; the defaults only alias
 * them. The overloads of get and put are chosen by the type of the third argument. No get overload
 * reads an Int, and no put overload writes a Boolean or an Int.
 */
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
    fun putBoolean(context: Context, key: String, value: Boolean)
    fun putInt(context: Context, key: String, value: Int)
    fun putLong(context: Context, key: String, value: Long)
    fun putString(context: Context, key: String, value: String?)

    fun prepare(context: Context, name: String, mode: Int) = initPreferences(context, name, mode)
    /**
     * Example: get(ctx, "k", 0) matches this Int overload and opens a file named k, while get(ctx,
     * "k", 0L) reads a long; reading an int needs getInt.
     */
    fun get(context: Context, name: String, mode: Int) = initPreferences(context, name, mode)
    fun get(context: Context, key: String, defValue: String?): String? = getString(context, key, defValue)
    fun get(context: Context, key: String, defValue: Boolean): Boolean = getBoolean(context, key, defValue)
    fun get(context: Context, key: String, defValue: Long): Long = getLong(context, key, defValue)
    /**
     * A null value takes this overload, since String? is the only nullable parameter type.
     */
    fun put(context: Context, key: String, value: String?) = putString(context, key, value)
    fun put(context: Context, key: String, value: Long) = putLong(context, key, value)
}
