/*
 * Switches the signed-in account on one background thread and reports loading, success or error
 * through result as one-shot events. switch checks the yid, loads that account's stored ID token,
 * the snonce and the client ID, builds a SloginRequest and hands it to switchAnotherAccount. That
 * method asks for a redirect location, turns an empty or error location into a
 * SwitchAccountException, and then fetches session cookies using the current cookies. Only after
 * all checks pass does it save the yid and the new cookies, so a failure at any earlier step
 * writes nothing.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import jp.co.weltalin.yconnect.SingleEvent
import jp.co.weltalin.yconnect.YCResult
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken
import jp.co.weltalin.yconnect.data.util.CookieUtil
import jp.co.weltalin.yconnect.postSingleError
import jp.co.weltalin.yconnect.postSingleLoading
import jp.co.weltalin.yconnect.postSingleSuccess
import jp.co.weltalin.yconnect.secret.TokenStorage
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginRequest

class SwitchAccountViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        /**
         * Error codes in the redirect location below this value mean the user must log in again.
         * For example, 10999 maps to NEED_RELOGIN_ERROR, while 11000 or a missing code maps to
         * SYSTEM_SERVER_ERROR.
         */
        internal const val ERROR_RELOGIN_REQUIRED_CODE = 11000
        internal const val EXCEPTION_YID_IS_NULL_OR_EMPTY_OR_BLANK = "yid is null or empty or consists solely of whitespace characters"
        internal const val EXCEPTION_ID_TOKEN_IS_NULL = "IdToken is null"
        internal const val EXCEPTION_SNONCE_IS_NULL = "snonce is null"
        internal const val EXCEPTION_CLIENT_ID_NULL = "ClientId is null"
    }

    private val _result = MutableLiveData<SingleEvent<YCResult<Unit>>>()
    internal val result: LiveData<SingleEvent<YCResult<Unit>>> = _result
    /**
     * A single thread runs queued switch calls one at a time, in the order they were submitted.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    private val dataManager: TokenStorage = TokenStorage.getInstance()
    private val yjLoginManager: YJLoginManager = YJLoginManager.getInstance()

    /**
     * Makes blocking network calls, so it must run off the main thread; switch calls it on the
     * executor.
     */
    @Throws(SwitchAccountException::class)
    fun switchAnotherAccount(yid: String, sloginUtil: SloginRequest) {
        // Only an IOException is turned into NETWORK_ERROR; any other exception propagates
        // unchanged.
        val locationHeader = try {
            sloginUtil.requestRedirect()
        } catch (e: IOException) {
            throw SwitchAccountException(SwitchAccountError.NETWORK_ERROR)
        }
        if (locationHeader.isNullOrEmpty()) {
            throw SwitchAccountException(SwitchAccountError.SYSTEM_SERVER_ERROR)
        }

        if (sloginUtil.isErrorLocation(locationHeader)) {
            // A non-numeric code makes toInt throw NumberFormatException, which reaches switch and
            // is posted as an error event.
            val errorCode = sloginUtil.extractCode(locationHeader)?.toInt()
            if (errorCode != null && errorCode < ERROR_RELOGIN_REQUIRED_CODE) {
                throw SwitchAccountException(SwitchAccountError.NEED_RELOGIN_ERROR)
            } else {
                throw SwitchAccountException(SwitchAccountError.SYSTEM_SERVER_ERROR)
            }
        }
        // The app's current cookies are sent together with the redirect location when the session
        // cookies are fetched.
        val cookie = CookieUtil.getCookies(getApplication())
        val sessionCookieList = try {
            sloginUtil.fetchCookies(locationHeader, cookie)
        } catch (e: IOException) {
            throw SwitchAccountException(SwitchAccountError.NETWORK_ERROR)
        }

        if (sessionCookieList.isNullOrEmpty()) {
            throw SwitchAccountException(SwitchAccountError.SYSTEM_SERVER_ERROR)
        }

        // セッション情報クッキーを保存
        TokenStorage.getInstance().saveLoginYid(getApplication(), yid)
        // The yid is saved before the cookies; both writes happen only once the fetched cookie
        // list is known to be non-empty.
        CookieUtil.setCookies(getApplication(), sessionCookieList)
    }

    fun switch(yid: String?) {

        executor.execute {
            // Loading is posted before any check, so observers see it even when the yid is
            // rejected right away.
            _result.postSingleLoading()
            try {
                // After this check the compiler treats yid as a non-null String for the calls that
                // follow.
                if (yid.isNullOrBlank()) {
                    throw Exception(EXCEPTION_YID_IS_NULL_OR_EMPTY_OR_BLANK)
                }

                val idToken = dataManager.loadIdTokenStringForYid(getApplication(), yid) ?: throw Exception(EXCEPTION_ID_TOKEN_IS_NULL)


                val snonce = dataManager.getSnonce(getApplication()) ?: throw Exception(EXCEPTION_SNONCE_IS_NULL)

                // slogin APIからの遷移先URLを取得
                val redirectUri = yjLoginManager.redirectUri
                val clientId = yjLoginManager.clientId ?: throw Exception(EXCEPTION_CLIENT_ID_NULL)
                // The token version comes from parsing the stored ID token string with IdToken.
                val sloginUtil = SloginRequest(idToken, snonce, "suggest", redirectUri, clientId, YJLoginManager.getVersion()
                    , SSOLoginTypeDetail.SWITCH_ACCOUNT, IdToken(idToken).getVersion())
                switchAnotherAccount(yid, sloginUtil)
                _result.postSingleSuccess(Unit)
            } catch (e: Exception) {
                _result.postSingleError(e)
            }
        }
    }
}
