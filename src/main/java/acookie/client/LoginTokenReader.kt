/*
 * Reads an access token and its expiry state from a login manager class that is found only by name
 * through reflection, so this code runs whether or not that class is present. Both methods look up
 * the class, call its static getInstance, then invoke a method that takes a Context. Any
 * reflective failure is logged only in debug mode and yields null or false.
 */
package acookie.client

import acookie.store.DebugConfig
import acookie.store.LoginAccessToken
import android.content.Context
import android.util.Log

/**
 * Access Token Call Tool。ログインSDKへアクセスして、取得したaccess_tokenを取得する
 */
class LoginTokenReader : LoginAccessToken {

    /**
     * ログインSDKからaccess_tokenを取得
     *
     * @param context Context
     * @return access_token String
     */
    override fun getAccessToken(context: Context): String? {
        var accessToken: String? = null
        try {
            // ログインSDK存在確認
            val appLoginExplicitClazz =
                Class.forName("jp.co.weltalin.yconnect.YJLoginManager")
            // getMethod finds only public methods, and invoke(null) calls getInstance as a static
            // method.
            val appLoginExplicitInstance =
                appLoginExplicitClazz.kotlin.java.getMethod("getInstance")
            val appLoginExplicit =
                appLoginExplicitInstance.invoke(null)

            // The cast accepts a null token; a missing class or method goes to the catch, so
            // accessToken keeps its initial null.
            accessToken =
                    appLoginExplicit.javaClass.getMethod("getAccessToken", Context::class.java)
                            .invoke(appLoginExplicit, context) as String?
        } catch (ignore: ReflectiveOperationException) {
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", "Failed to get accessToken")
        }

        return accessToken
    }

    /**
     * Get Login SDK Token Expired
     *
     * @param context Context
     * @return true token expired
     */
    override fun isAccessTokenExpired(context: Context): Boolean {
        var isAccessTokenExpired: Boolean? = false
        // A missing SDK or a null result counts as not expired.
        try {
            // ログインSDK存在確認
            val appLoginExplicitClazz =
                Class.forName("jp.co.weltalin.yconnect.YJLoginManager")
            val appLoginExplicitInstance =
                appLoginExplicitClazz.kotlin.java.getMethod("getInstance")
            val appLoginExplicit =
                appLoginExplicitInstance.invoke(null)

            // The result is cast to Boolean?, so a null return passes the cast and is resolved by
            // the elvis operator at the return.
            isAccessTokenExpired = appLoginExplicit.javaClass
                .getMethod("isAccessTokenExpired", Context::class.java)
                .invoke(appLoginExplicit, context) as Boolean?
        } catch (ignore: ReflectiveOperationException) {
            if (DebugConfig.enabled)
                Log.d("YJACookieLibrary", "Failed to get token expire")
        }

        return isAccessTokenExpired ?: false

    }
}
