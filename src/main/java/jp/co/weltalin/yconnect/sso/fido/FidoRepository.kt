/*
 * Talks to the login server for a FIDO flow. fetchSession posts an authorization request with the
 * caller's cookies and takes the session value from the redirect's Location header. The four
 * passport methods each encode a typed request to JSON, post it through requestPassport and decode
 * the typed reply with the shared Json configuration, the only state the object holds. Each call
 * makes its own HttpClient and runs the network step on Dispatchers.IO. Network and decode
 * failures surface as FidoRepositoryException carrying a FidoRepositoryError.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.net.Uri
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.http.HttpClient
import jp.co.weltalin.yconnect.core.http.HttpHeaders
import jp.co.weltalin.yconnect.sso.AmrValues
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.ResponseMode
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationUris
import jp.co.weltalin.yconnect.sso.fido.request.AssertionOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AssertionResultRequest
import jp.co.weltalin.yconnect.sso.fido.request.AttestationOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AttestationResultRequest
import jp.co.weltalin.yconnect.sso.fido.response.AssertionOptionsResponse
import jp.co.weltalin.yconnect.sso.fido.response.AssertionResultResponse
import jp.co.weltalin.yconnect.sso.fido.response.AttestationOptionsResponse
import jp.co.weltalin.yconnect.sso.fido.response.AttestationResultResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

internal object FidoRepository {
    /** Host of the passport (FIDO) API; the setting yconnect.passport.url points it elsewhere. */
    private fun passportHost(): String = System.getProperty("yconnect.passport.url", "https://login.weltalin.co.jp")

    /**
     * Decoding is forgiving: unknown keys in replies are skipped, loosely formatted JSON is
     * accepted, and a null or unknown enum value for a non-nullable property with a default falls
     * back to that default.
     */
    private val configuration = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }

    @Throws(FidoRepositoryException::class)
    internal suspend fun fetchSession(
        idTokenHint: String,
        passportFlowType: PassportFlowType,
        serviceUrl: String?,
        cookies: String
    ): String {
        val http = HttpClient()
        // The parameters ask for the FIDO login type, SWK as the amr value and a JSON response
        // mode, passing through the service URL, which may be null, and the ID token hint.
        val parameters = AuthorizationUris.buildAuthorizationParameters(
            "none",
            SSOLoginTypeDetail.FIDO,
            serviceUrl,
            idTokenHint,
            AmrValues.SWK,
            ResponseMode.JSON,
            passportFlowType
        )
        val headers = HttpHeaders().apply {
            put("Cookie", cookies)
        }
        // Any exception from postForm, including a transport error, ends up as REQUEST_ERROR, and
        // the original cause is not kept.
        val result = runCatching {
            withContext(Dispatchers.IO) {
                http.postForm(
                    YJLoginManager.getAuthHost() + "/yconnect/v2/authorization",
                    parameters,
                    headers
                )
            }
        }
        if (result.isFailure) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }
        // The result is read from http.responseHeaders after postForm returns; the status code and
        // body are not looked at. For a Location of "callback?session=abc" the value returned is
        // "abc". With no Location header the error is NOT_FOUND_LOCATION_HEADER_ERROR; with a
        // header but no session query parameter it is NOT_FOUND_SESSION_ERROR.
        return http.responseHeaders["Location"]?.let(Uri::parse)?.getQueryParameter("session")
            ?: throw FidoRepositoryException(
                if (http.responseHeaders["Location"] == null) {
                    FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR
                } else {
                    FidoRepositoryError.NOT_FOUND_SESSION_ERROR
                }
            )
    }

    @Throws(FidoRepositoryException::class)
    internal suspend fun fetchAttestationOptions(
        request: AttestationOptionsRequest,
        cookies: String
    ): AttestationOptionsResponse {
        val body = configuration.encodeToString(AttestationOptionsRequest.serializer(), request)
        val response = requestPassport(
            url = passportHost() + "/passport/v1/attestation/options",
            body = body,
            cookies = cookies
        )
        // A REQUEST_ERROR thrown by requestPassport passes through untouched, because it is thrown
        // before this runCatching. A reply that cannot be decoded is also reported here as
        // REQUEST_ERROR.
        return runCatching {
            configuration.decodeFromString(AttestationOptionsResponse.serializer(), response)
        }.getOrElse {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }
    }

    @Throws(FidoRepositoryException::class)
    internal suspend fun requestAttestationResult(
        request: AttestationResultRequest,
        cookies: String
    ): AttestationResultResponse {
        val body = configuration.encodeToString(AttestationResultRequest.serializer(), request)
        val response = requestPassport(
            url = passportHost() + "/passport/v1/attestation/result",
            body = body,
            cookies = cookies
        )
        // A reply that cannot be decoded becomes PARSE_RESPONSE_ERROR, so callers can tell it
        // apart from the REQUEST_ERROR that requestPassport throws for a failed call.
        return runCatching {
            configuration.decodeFromString(AttestationResultResponse.serializer(), response)
        }.getOrElse {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    @Throws(FidoRepositoryException::class)
    internal suspend fun fetchAssertionOptions(
        request: AssertionOptionsRequest,
        cookies: String
    ): AssertionOptionsResponse {
        val body = configuration.encodeToString(AssertionOptionsRequest.serializer(), request)
        val response = requestPassport(
            url = passportHost() + "/passport/v1/assertion/options",
            body = body,
            cookies = cookies
        )
        // Same handling as the attestation result: a transport failure stays REQUEST_ERROR, and an
        // undecodable body becomes PARSE_RESPONSE_ERROR.
        return runCatching {
            configuration.decodeFromString(AssertionOptionsResponse.serializer(), response)
        }.getOrElse {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    @Throws(FidoRepositoryException::class)
    internal suspend fun requestAssertionResult(
        request: AssertionResultRequest,
        cookies: String
    ): AssertionResultResponse {
        val body = configuration.encodeToString(AssertionResultRequest.serializer(), request)
        val response = requestPassport(
            url = passportHost() + "/passport/v1/assertion/result",
            body = body,
            cookies = cookies
        )
        // The decode error again maps to PARSE_RESPONSE_ERROR, and the serialization exception
        // itself is dropped.
        return runCatching {
            configuration.decodeFromString(AssertionResultResponse.serializer(), response)
        }.getOrElse {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * Posts the JSON body with the caller's cookies as the Cookie header and returns the raw
     * response text. It does not check the status, so an error reply's body goes on to the
     * caller's decoder.
     */
    @Throws(FidoRepositoryException::class)
    private suspend fun requestPassport(
        url: String,
        body: String,
        cookies: String
    ): String {
        val http = HttpClient()
        val headers = HttpHeaders().apply {
            put("Cookie", cookies)
        }
        val result = runCatching {
            withContext(Dispatchers.IO) {
                http.postJson(url, body, headers)
            }
        }
        if (result.isFailure) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }
        // The body is read from the client after postJson completes, which is why the client is
        // kept in a local instead of using the call's return value.
        return http.body
    }
}
