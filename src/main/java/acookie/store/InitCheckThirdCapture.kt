package acookie.store

import android.content.Context

/**
 * What InitCheckThirdLambda works with: the library's interactor and the application context.
 */
internal data class InitCheckThirdCapture(
    val interactor: InitInteractor,
    val context: Context
)
