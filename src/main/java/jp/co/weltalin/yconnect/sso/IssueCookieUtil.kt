/*
 * Issues login cookies from a stored native login. issueCookie checks the login state and, only
 * when no YT cookie exists yet, collects the yid, ID token, snonce, custom URI scheme and client
 * ID into a SloginRequest. It then hands that request to fetchAndStoreCookies. That method asks
 * for a redirect location, classifies error locations, fetches cookies for the location using the
 * current cookies, and stores them. Every failure surfaces as an IssueCookieException carrying an
 * IssueCookieError.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context
import java.io.IOException
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken
import jp.co.weltalin.yconnect.data.util.CookieUtil
import jp.co.weltalin.yconnect.secret.TokenStorage
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginRequest

internal class IssueCookieUtil {
  internal companion object {
    private val dataManager = TokenStorage.getInstance()
    private val yjLoginManager = YJLoginManager.getInstance()

    /**
     * Synchronized on the companion object, so concurrent callers run one at a time and cannot
     * both pass the hasYtCookie check and fetch cookies twice.
     */
    @Synchronized
    internal fun issueCookie(context: Context) {
      if (!YJLoginManager.isLoggedIn(context)) {
        throw IssueCookieException(IssueCookieError.NATIVE_LOGGED_OUT_ERROR)
      }
      // When a YT cookie is already present, the call returns without any network work.
      if (!YJLoginManager.hasYtCookie(context)) {
        val yid = yjLoginManager.loadYid(context)
          ?: throw IssueCookieException(IssueCookieError.INVALID_YID_ERROR)
        val idToken = dataManager.loadIdTokenStringForYid(context, yid)
          ?: throw IssueCookieException(IssueCookieError.INVALID_IDTOKEN_ERROR)
        val snonce = dataManager.getSnonce(context)
          ?: throw IssueCookieException(IssueCookieError.INVALID_SNONCE_ERROR)
        val customUriScheme = yjLoginManager.customUriScheme
          ?: throw IssueCookieException(IssueCookieError.INVALID_CUSTOM_URI_SCHEME_ERROR)
        val clientId = yjLoginManager.clientId
          ?: throw IssueCookieException(IssueCookieError.INVALID_CLIENT_ID_ERROR)
        val sdkVersion = YJLoginManager.getVersion()

        // The same ID token string is passed raw and also parsed to supply its version.
        val request = SloginRequest(
            idToken,
            snonce,
            "suggest",
            customUriScheme,
            clientId,
            sdkVersion,
            SSOLoginTypeDetail.SWITCH_ACCOUNT,
            IdToken(idToken).version
        )
        fetchAndStoreCookies(context, request)
      }
    }

    internal fun fetchAndStoreCookies(context: Context, request: SloginRequest) {
      // An IOException while getting the redirect becomes NETWORK_ERROR; other exceptions
      // propagate unchanged.
      val location = try {
        request.requestRedirect()
      } catch (e: IOException) {
        // リダイレクト先の取得に失敗
        throw IssueCookieException(IssueCookieError.NETWORK_ERROR)
      }

      // location が空のときは、サーバーエラーとみなす
      if (location.isNullOrEmpty()) {
        throw IssueCookieException(IssueCookieError.SYSTEM_SERVER_ERROR)
      }

      // locationがエラーを表す場合は、処理を終了する
      if (request.isErrorLocation(location)) {
        val errorCode = request.extractCode(location)
        // エラーコードが11000未満の場合は、再ログインが必要なエラーとして返却
        if (errorCode != null && errorCode.toInt() < 11000) {
          throw IssueCookieException(IssueCookieError.NEED_RELOGIN_ERROR)
        }
        throw IssueCookieException(IssueCookieError.SYSTEM_SERVER_ERROR)
      }

      // The current cookies go along with the request, and stored cookies are replaced only after
      // a non-empty result arrives.
      val oldCookies = CookieUtil.getCookies(context)
      val newCookies = try {
        request.fetchCookies(location, oldCookies)
      } catch (e: IOException) {
        throw IssueCookieException(IssueCookieError.NETWORK_ERROR)
      }

      if (newCookies.isNullOrEmpty()) {
        throw IssueCookieException(IssueCookieError.SYSTEM_SERVER_ERROR)
      }
      CookieUtil.setCookies(context, newCookies)
    }
  }
}
