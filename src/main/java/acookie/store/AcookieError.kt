/*
 * Holds nullable HTTP and aag response codes and messages for a failed request.
 */
package acookie.store

data class AcookieError (
    val httpResponseCode: Int?,
    val httpMessage: String?,
    val aagResponseCode: Int?,
    val aagMessage: String?
)
