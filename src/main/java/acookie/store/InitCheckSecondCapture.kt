package acookie.store

import android.content.Context

/**
 * What InitCheckSecondLambda works with: the library's interactor and the application context.
 */
internal data class InitCheckSecondCapture(
    val interactor: InitInteractor,
    val context: Context
)
