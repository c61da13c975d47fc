package acookie.store

import android.content.Context

/**
 * What InitCheckLambda works with: the library's interactor and the application context.
 */
internal data class InitCheckCapture(
    val interactor: InitInteractor,
    val context: Context
)
