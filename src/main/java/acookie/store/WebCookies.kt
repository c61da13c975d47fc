/*
 * Setting takes a URL and a value; removal also needs the name, domain and path.
 */
package acookie.store

/**
 * The WebView's cookies for the portal's pages.
 */
interface WebCookies {
    fun setCookie(url: String, value: String)
    fun removeCookie(url: String, name: String, domain: String, path: String)
}
