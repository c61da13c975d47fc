/*
 * Only onFailure may receive a null response; both success methods always get one, as their types
 * require.
 */
package acookie.store

/**
 * The outcome of an A-Cookie request: a cookie to set, a cookie to remove, or an error (with
 * the response when one was read).
 */
interface AcookieCallback {
    fun onFailure(response: AcookieResponse?, error: AcookieError)
    fun onSuccess(response: AcookieResponse)
    fun onSuccessUntyped(response: AcookieResponse)
}
