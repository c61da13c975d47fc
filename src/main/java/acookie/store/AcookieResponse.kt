/*
 * Holds the nullable fields of a cookie response, including expiry, cookie name and value, WebView
 * cookie strings and pre-id.
 */
package acookie.store

data class AcookieResponse (
    val responseCode: Int?,
    val message: String?,
    val status: Int?,
    val expire: Long?,
    val name: String?,
    val value: String?,
    val webview: List<String>?,
    val preId: String?
)
