/*
 * CookieStore exposes this as cookieValue, backed by an AcookieValueGetter.
 */
package acookie.store

/**
 * Reads the stored A-Cookie value.
 */
interface ValueGetter {
    fun getValue(): GetValueOutput
}
