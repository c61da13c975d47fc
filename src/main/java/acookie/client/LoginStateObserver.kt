/*
 * Turns changes of the login token between resumed activities into callbacks: each notifyResumed
 * reads the token, stores it and compares it with the one stored before. The callbacks are no-ops
 * until setCallbacks is called.
 */
package acookie.client

import acookie.store.ILoginObserver
import acookie.store.LoginAccessToken
import android.content.Context

/**
 * Compares the login SDK's access token at each resumed activity with the one seen before: a
 * token that appears is a sign-in, one that goes is a sign-out, and another token is a change.
 */
class LoginStateObserver(
    private val context: () -> Context?,
    private val loginAccessToken: LoginAccessToken
) : ILoginObserver {

    private var onLogin: () -> Unit = {}
    private var onLogout: () -> Unit = {}
    private var onTokenChanged: () -> Unit = {}
    private var lastToken: String? = null
    private var seen = false

    override fun setCallbacks(onLogin: () -> Unit, onLogout: () -> Unit, onTokenChanged: () -> Unit) {
        this.onLogin = onLogin
        this.onLogout = onLogout
        this.onTokenChanged = onTokenChanged
    }

    @Synchronized
    override fun notifyResumed() {
        // Without a context nothing is recorded, so the first resume that has a context still
        // counts as the first.
        val ctx = context() ?: return
        val token = loginAccessToken.getAccessToken(ctx)
        val previous = lastToken
        val first = !seen
        seen = true
        lastToken = token
        // The first resume only records the state: the resume itself checks the cookie.
        if (first || token == previous) return
        // Example: previous null and token "a" calls onLogin; "a" then "" calls onLogout; "a" then
        // "b" calls onTokenChanged.
        when {
            previous.isNullOrEmpty() -> onLogin()
            token.isNullOrEmpty() -> onLogout()
            else -> onTokenChanged()
        }
    }
}
