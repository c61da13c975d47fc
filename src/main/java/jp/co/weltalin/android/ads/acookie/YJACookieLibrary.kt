/*
 * Exposes CookieStore to Java callers through static methods. init passes the context and debug
 * flag to the store's initializer. The two getters unwrap a nullable value, one from a freshly
 * built cookie and one from the stored cookie value.
 */
package jp.co.weltalin.android.ads.acookie

import acookie.core.CookieStore
import acookie.store.InitInput
import android.content.Context

object YJACookieLibrary {
    /**
     * 本ライブラリを初期化します。
     *
     * @param applicationContext アプリのApplicationContext
     * @param isDebug デバッグ有効設定(本番アプリでは、falseを設定してください)
     */
    @JvmStatic
    fun init(applicationContext: Context, isDebug: Boolean = false) {
        CookieStore.initializer.init(InitInput(applicationContext, isDebug))
    }

    /**
     * ACookieの「値」及び「名前」を取得します。
     * 取得できない場合はnullを返します。
     */
    @JvmStatic
    fun getValueWithName(): String? = CookieStore.cookieValueWithName.buildCookie().value

    /**
     * ACookieの「値」を取得します。
     * 取得できない場合はnullを返します。
     */
    @JvmStatic
    fun getValue(): String? = CookieStore.cookieValue.getValue().value

}
