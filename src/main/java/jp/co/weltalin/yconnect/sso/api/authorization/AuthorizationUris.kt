/*
 * Builds the authorization request URI for the login flow and stores the values needed later to
 * check its response. buildAuthorizationUri does all the work. The two URI helpers forward some of
 * their arguments to it, and buildAuthorizationParameters turns the resulting query into
 * HttpParameters. Every build writes shared state: it reuses or creates the manager's snonce,
 * replaces the manager's code verifier, and puts a fresh state and nonce into TokenHolder. A later
 * build therefore overwrites the values saved for an earlier one.
 */
package jp.co.weltalin.yconnect.sso.api.authorization

import android.net.Uri
import android.text.TextUtils
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationRequest
import jp.co.weltalin.yconnect.data.util.NonceGenerator
import jp.co.weltalin.yconnect.data.util.PKCEUtil
import jp.co.weltalin.yconnect.data.util.TokenHolder
import jp.co.weltalin.yconnect.sso.AmrValues
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.ResponseMode
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.SnonceGenerator

object AuthorizationUris {
    /**
     * This is a getter, not a stored value, so the host is read from YJLoginManager on every
     * access and a host change applies to the next URI built.
     */
    private val AUTHORIZE_URI: String get() = YJLoginManager.getAuthHost() + "/yconnect/v2/authorization"
    /**
     * Asks for both an authorization code and an ID token in one response.
     */
    private const val VALUE_RESPONSE_TYPE = "code id_token"
    private const val PARAM_DISPLAY_NAME = "display"
    private const val PARAM_DISPLAY_VALUE = "inapp"
    private const val PARAM_PROMPT_NAME = "prompt"
    private const val PARAM_LOGIN_TYPE_NAME = "login_type"
    private const val PARAM_LOGIN_TYPE_VALUE = "suggest"
    private const val PARAM_SERVICE_URL_NAME = "service_url"
    private const val PARAM_SNONCE_NAME = "snonce"
    private const val PARAM_C_AUTH_NAME = "c_auth"
    private const val PARAM_C_AUTH_VALUE_ENABLE = "1"

    @JvmStatic
    fun buildDefaultAuthorizationUri(
        prompt: String,
        loginTypeDetail: SSOLoginTypeDetail,
    ): Uri {
        return buildAuthorizationUri(
            prompt,
            loginTypeDetail,
        )
    }

    @JvmStatic
    fun buildAuthorizationUriWithIdTokenHint(
        prompt: String,
        loginTypeDetail: SSOLoginTypeDetail,
        serviceUrl: String?,
    ): Uri {
        return buildAuthorizationUri(
            prompt,
            loginTypeDetail,
            serviceUrl,
        )
    }

    @JvmStatic
    fun buildAuthorizationParameters(
        prompt: String,
        loginTypeDetail: SSOLoginTypeDetail,
        serviceUrl: String?,
        idTokenHint: String?,
        amrValues: AmrValues?,
        responseMode: ResponseMode?,
        passportFlowType: PassportFlowType?,
    ): HttpParameters {
        // This has the same side effects as building a URI: a new state, nonce and code verifier
        // replace the stored ones even though only the parameters are returned.
        val getUrl = buildAuthorizationUri(
            prompt,
            loginTypeDetail,
            serviceUrl,
            idTokenHint,
            amrValues,
            responseMode,
            passportFlowType,
        )
        val parameters = HttpParameters()
        // The set holds each name once, and getQueryParameter returns only the first value for a
        // name, so a repeated query parameter keeps a single value.
        val parameterNameSet: Set<String> = getUrl.queryParameterNames
        for (name in parameterNameSet) {
            parameters.put(name, getUrl.getQueryParameter(name))
        }
        return parameters
    }

    @JvmStatic
    fun buildAuthorizationUri(
        prompt: String,
        loginTypeDetail: SSOLoginTypeDetail,
        serviceUrl: String? = null,
        idTokenHint: String? = null,
        amrValues: AmrValues? = null,
        responseMode: ResponseMode? = null,
        passportFlowType: PassportFlowType? = null,
    ): Uri {
        val manager: YJLoginManager = YJLoginManager.getInstance()
        val authorizationRequest =
            AuthorizationRequest(AUTHORIZE_URI, manager.clientId)
        authorizationRequest.setRedirectUri(manager.redirectUri)
        authorizationRequest.setResponseType(VALUE_RESPONSE_TYPE)
        authorizationRequest.addParameter(PARAM_DISPLAY_NAME, PARAM_DISPLAY_VALUE)
        authorizationRequest.addParameter(PARAM_PROMPT_NAME, prompt)
        authorizationRequest.addParameter(PARAM_LOGIN_TYPE_NAME, PARAM_LOGIN_TYPE_VALUE)
        if (serviceUrl != null) {
            authorizationRequest.addParameter(PARAM_SERVICE_URL_NAME, serviceUrl)
        }

        // snonce が存在しないときに生成し保持する
        if (TextUtils.isEmpty(manager.getSnonce())) {
            manager.setSnonce(SnonceGenerator.generate())
        }
        // Sent on every request, so all requests share the same snonce until the manager's value
        // becomes empty again.
        authorizationRequest.addParameter(PARAM_SNONCE_NAME, manager.getSnonce())

        // PKCE
        manager.setCodeVerifier("")
        // The verifier was cleared just above so that no verifier from an earlier request is left
        // behind. If generation or the challenge computation yields an empty string, the request
        // goes out without code_challenge and the stored verifier stays empty.
        val codeVerifier = PKCEUtil.generateCodeVerifier()
        if (!TextUtils.isEmpty(codeVerifier)) {
            val codeChallenge = PKCEUtil.computeCodeChallenge(
                codeVerifier
            )
            if (!TextUtils.isEmpty(codeChallenge)) {
                manager.setCodeVerifier(codeVerifier)
                authorizationRequest.addParameter("code_challenge", codeChallenge)
                authorizationRequest.addParameter("code_challenge_method", "S256")
            }
        }
        // The SDK version gets an "a" suffix, so a version of 6.0.0 is sent as 6.0.0a.
        authorizationRequest.addParameter("sdk", YJLoginManager.getSdkVersion() + "a")
        authorizationRequest.addParameter("login_type_detail", loginTypeDetail.value)
        // 要求スコープ
        authorizationRequest.addParameter("scope", manager.getScope())
        // When isCAuth is false, c_auth is left out entirely rather than sent with another value.
        if (manager.isCAuth()) {
            authorizationRequest.addParameter(PARAM_C_AUTH_NAME, PARAM_C_AUTH_VALUE_ENABLE)
        }

        // id_token_hint
        if (idTokenHint != null) {
            authorizationRequest.addParameter("id_token_hint", idTokenHint)
        }

        // amr_values
        if (amrValues != null) {
            authorizationRequest.addParameter("amr_values", amrValues.value)
        }

        // response_mode
        if (responseMode != null) {
            authorizationRequest.addParameter("response_mode", responseMode.value)
        }

        // passport_flow_type
        if (passportFlowType != null) {
            authorizationRequest.addParameter("passport_flow_type", passportFlowType.value)
        }

        // state と nonce を生成
        val nonceGenerator = NonceGenerator()
        val state = nonceGenerator.newState()
        val nonce = nonceGenerator.newNonce()
        authorizationRequest.setState(state)
        authorizationRequest.addParameter("nonce", nonce)

        // 後の検証のために state と nonce を保持する
        TokenHolder.setIdToken(state)
        TokenHolder.setAccessToken(nonce)
        return authorizationRequest.build()
    }
}
