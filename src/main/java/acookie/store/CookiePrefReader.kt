/*
 * Builds a "name=value" cookie string from the stored A-Cookie name and value. It returns
 * CookieHeader(null) when there is no context, or when either part is null or empty.
 */
package acookie.store

internal class CookiePrefReader(
    private val appContext: AppContextProvider,
    private val appPref: PrefStore
) : CookieSource {

    override fun buildCookie(): CookieHeader {
        val ctx = appContext.getContext() ?: return CookieHeader(null)
        appPref.prepare(ctx, "YJACOOKIELIBRARY", 0)

        val cookieName = appPref.getString(ctx, "ACOOKIE_NAME", null)
        if (cookieName.isNullOrEmpty()) return CookieHeader(null)

        val cookieValue = appPref.getString(ctx, "ACOOKIE_VALUE", null)
        if (cookieValue.isNullOrEmpty()) return CookieHeader(null)

        return CookieHeader("$cookieName=$cookieValue")
    }
}
