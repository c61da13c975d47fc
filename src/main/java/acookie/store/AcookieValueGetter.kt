/*
 * Returns the cookie value stored in preferences under ACOOKIE_VALUE, wrapped in GetValueOutput.
 */
package acookie.store

class AcookieValueGetter(
    private val appContext: AppContextProvider,
    private val appPref: PrefStore
) : ValueGetter {
    override fun getValue(): GetValueOutput {
        appContext.getContext()?.let {
            appPref.get(it, "YJACOOKIELIBRARY", 0)
            return GetValueOutput(
                appPref.get(it, "ACOOKIE_VALUE", null)
            )
        }
        // Without a context nothing can be read, so the value is null.
        return GetValueOutput(null)
    }
}
