package acookie.client

import acookie.store.WebCookies
import android.util.Log
import android.webkit.CookieManager

/**
 * A Tool for storing Web Cookie
 *
 * This is a class to store Cookie in webview (cache of the browser cookie).
 *
 * This is a tool to set & delete aCookie in CookieManager
 *
 */
class WebCookieStore : WebCookies {


    /**
     * 删除cookie
     *
     * @param url url
     * @param name cookie name
     * @param domain cookie domain
     * @param path cookie path
     */
    override fun removeCookie(url: String, name: String, domain: String, path: String) {
        // Removal writes an empty value with a past expiry. The domain and path must match the
        // stored cookie for it to be replaced.
        try {
            // Send the parameter to webview
            val cookieManager = CookieManager.getInstance()
            cookieManager?.setAcceptCookie(true)
            cookieManager?.setCookie(
                url,
                "$name=; Expires=Wed, 1 Jan 2020 00:00:00 GMT; Domain=$domain; Path=$path"
            )
        } catch (e: Exception) {
            // Failures are only logged, and the caller is not told.
            Log.e("YJACookieLibrary", "Failed to remove Cookie.")
        }

    }

    /**
     * 设置cookie
     *
     * @param url url
     * @param value cookie value
     */
    override fun setCookie(url: String, value: String) {
        try {
            val cookieManager = CookieManager.getInstance()
            cookieManager?.setAcceptCookie(true)
            // value must be a complete cookie string, attributes included. It is passed to the
            // manager unchanged.
            cookieManager?.setCookie(url, value)
        } catch (e: Exception) {
            Log.e("YJACookieLibrary", "Failed to set Cookie.")
        }

    }
}
