/*
 * Implementers supply only the two abstract methods; the defaults alias them, and getToken equals
 * getAccessToken.
 */
package acookie.store

import android.content.Context

/**
 * The signed-in user's access token. A token that has expired counts as an empty login state,
 * and the user as logged in while it has not.
 */
interface LoginAccessToken {
    fun getAccessToken(context: Context): String?
    fun isAccessTokenExpired(context: Context): Boolean

    fun getToken(context: Context): String? = getAccessToken(context)
    /**
     * isEmpty and isLoggedIn are exact opposites, both decided by expiry alone.
     */
    fun isEmpty(context: Context): Boolean = isAccessTokenExpired(context)
    fun isLoggedIn(context: Context): Boolean = !isAccessTokenExpired(context)
}
