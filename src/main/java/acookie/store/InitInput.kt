/*
 * Pairs an application Context with a debug flag as one immutable value.
 */
package acookie.store

import android.content.Context

data class InitInput(
    val applicationContext: Context,
    val isDebug: Boolean
)
