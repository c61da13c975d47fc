/*
 * LoginStateObserver implements this; until setCallbacks runs, detected changes go to no-op
 * callbacks.
 */
package acookie.store

/**
 * Tells the library when the user signs in, signs out or gets a new token; it checks at each
 * resumed activity.
 */
interface ILoginObserver {
    fun setCallbacks(onLogin: () -> Unit, onLogout: () -> Unit, onTokenChanged: () -> Unit)
    fun notifyResumed()
}
