/*
 * CookieStore exposes this as cookieValueWithName, backed by a CookiePrefReader.
 */
package acookie.store

/**
 * Reads the stored A-Cookie as "name=value".
 */
interface CookieSource {
    fun buildCookie(): CookieHeader
}
