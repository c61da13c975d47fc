/*
 * Delegates to ExpireDefaults, so changing that period changes this value too.
 */
package acookie.store

/**
 * The expiry kept with a cookie whose response gives none.
 */
object ExpireTime {
    fun calcExpire(): Long = ExpireDefaults.getExpire()
}
