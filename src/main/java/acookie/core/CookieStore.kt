/*
 * Builds the library's object graph once, on first use, and exposes three entry points. The
 * context, preference and token holders are shared, so the initializer and both readers work on
 * the same context and preference store.
 */
package acookie.core

import acookie.client.AcookieRequester
import acookie.client.AdvertisingIdReader
import acookie.client.ContextStore
import acookie.client.DebugSetting
import acookie.client.InitEventQueue
import acookie.client.LoginStateObserver
import acookie.client.LoginTokenReader
import acookie.client.PreferenceCookieStore
import acookie.client.RequestState
import acookie.client.WebCookieStore
import acookie.store.AcookieValueGetter
import acookie.store.BaseBean
import acookie.store.CookiePrefReader
import acookie.store.CookieSource
import acookie.store.InitInteractor
import acookie.store.ValueGetter

/**
 * The library's parts, joined once: the initializer that keeps the A-Cookie up to date, and the
 * readers of the stored cookie.
 */
object CookieStore {
    private val appContext = ContextStore()
    private val appPref = PreferenceCookieStore()
    private val loginAccessToken = LoginTokenReader()
    private val requestState = RequestState()

    /**
     * requestState fills both the flag and the priority parameter. The observer reads the context
     * through a lambda, so it gets what appContext holds at each resume rather than at
     * construction.
     */
    @JvmStatic
    val initializer: BaseBean = InitInteractor(
        appContext,
        AcookieRequester(),
        appPref,
        PreferenceCookieStore(),
        WebCookieStore(),
        InitEventQueue(),
        AdvertisingIdReader(),
        requestState,
        requestState,
        loginAccessToken,
        LoginStateObserver({ appContext.getContext() }, loginAccessToken),
        DebugSetting()
    )

    @JvmStatic
    val cookieValue: ValueGetter = AcookieValueGetter(appContext, appPref)

    @JvmStatic
    val cookieValueWithName: CookieSource = CookiePrefReader(appContext, appPref)
}
