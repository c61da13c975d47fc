/*
 * getContext is nullable, so every caller has to handle a context that was not yet given.
 */
package acookie.store

import android.content.Context

/**
 * Holds the application context the library was initialized with.
 */
interface AppContextProvider {
    fun getContext(): Context?
    fun setContext(argContext: Context)
}
