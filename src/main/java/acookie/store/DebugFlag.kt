/*
 * DebugSetting implements this with a volatile field, and CookieStore gives InitInteractor one.
 */
package acookie.store

/**
 * Whether the library runs against the test server.
 */
interface DebugFlag {
    fun isDebug(): Boolean
    fun setDebug(debug: Boolean)
}
