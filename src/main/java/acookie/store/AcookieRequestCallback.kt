/*
 * Writes the result of one cookie request into preferences. A failure stores the request type,
 * restores WebView cookies for types 1 and 2, and writes an expiry only when an HTTP code was
 * given. Both success paths save the GAID, the opt-out flag, any pre-ID and the returned cookie
 * with its expiry.
 */
package acookie.store

import android.util.Log

internal class AcookieRequestCallback(
    private val store: InitInteractor,
    private val request: RequestQueueElement,
    private val gaid: String,
    private val optOut: Boolean
) : AcookieCallback {

    override fun onFailure(response: AcookieResponse?, error: AcookieError) {
        Log.w(
            "YJACookieLibrary",
            "Failed to request A-Cookie." +
                    " httpCode=${error.httpResponseCode}, httpMsg=${error.httpMessage}" +
                    ", aagCode=${error.aagResponseCode}, aagMsg=${error.aagMessage}"
        )

        // The type is written even on failure, under the same TYPE key that onSuccess writes.
        store.appPref.putInt(request.context, "TYPE", request.type)

        // These are the types the InitCheck lambdas choose when the user is not logged in (1) or
        // has no access token (2).
        if (request.type == 1 || request.type == 2) {
            store.restoreWebViewCookies(request.context)
        }

        // When httpResponseCode is -1, EXPIRE keeps its old value. Otherwise the response's expire
        // is written, or ExpireDefaults when the response or its expire is null.
        if (error.httpResponseCode != -1) {
            val expire = response?.expire ?: ExpireDefaults.getExpire()
            store.appPref.putLong(request.context, "EXPIRE", expire)
        }

        // A pre-ID is stored even on failure, in the same preference file and key that the success
        // paths use.
        response?.preId?.let {
            store.preIdPref.prepare(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }
    }

    /**
     * Same as onSuccess, except that TYPE is cleared by writing null instead of being set to the
     * request type.
     */
    override fun onSuccessUntyped(response: AcookieResponse) {
        store.appPref.prepare(request.context, "YJACOOKIELIBRARY", 0)
        store.appPref.putString(request.context, "TYPE", null)
        store.appPref.putString(request.context, "GAID", gaid)
        store.appPref.putBoolean(request.context, "OPTOUT", optOut)

        response.preId?.let {
            store.preIdPref.prepare(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }

        store.saveCookieWithExpire(
            request.context,
            response.name,
            response.value,
            response.webview,
            response.expire
        )
    }

    /**
     * Stores the request type, the GAID and the opt-out flag given to this callback, then saves
     * the cookie together with its expiry.
     */
    override fun onSuccess(response: AcookieResponse) {
        store.appPref.prepare(request.context, "YJACOOKIELIBRARY", 0)
        store.appPref.putInt(request.context, "TYPE", request.type)
        store.appPref.putString(request.context, "GAID", gaid)
        store.appPref.putBoolean(request.context, "OPTOUT", optOut)

        response.preId?.let {
            store.preIdPref.prepare(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }

        store.saveCookieWithExpire(
            request.context,
            response.name,
            response.value,
            response.webview,
            response.expire
        )
    }
}
