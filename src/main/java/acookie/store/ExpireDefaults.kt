/*
 * Truncates the current time to seconds and adds 86,400: 1,700,000,500 ms gives 1,786,400.
 */
package acookie.store

/**
 * The expiry, in seconds since the epoch, kept when the server gives none: one day from now.
 */
object ExpireDefaults {
    private const val PERIOD_SECONDS = 24L * 60L * 60L

    fun getExpire(): Long = System.currentTimeMillis() / 1000 + PERIOD_SECONDS
}
