/*
 * The answer comes only through the listener. gaid is non-null even though GaidInfo may give null,
 * so callers settle a value before fetching.
 */
package acookie.store

import android.content.Context

/**
 * Asks the A-Cookie server for the cookie and reports the answer to the listener.
 */
interface AckRequest {
    fun fetch(
        context: Context,
        aCookie: String?,
        preId: String?,
        gaid: String,
        optOut: Boolean,
        accessToken: String?,
        type: Int,
        priority: Int,
        useTestServer: Boolean,
        listener: AcookieCallback
    )
}
