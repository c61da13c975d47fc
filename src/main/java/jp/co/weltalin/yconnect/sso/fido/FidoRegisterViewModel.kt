/*
 * Drives FIDO2 key registration for a signed-in user in two phases, which the caller runs in
 * order. getRegisterPendingIntent checks that a user-verifying platform authenticator is present.
 * It then fetches a session and attestation options from the server and asks the FIDO2 API client
 * for a PendingIntent, which the caller launches. register takes that activity's result code and
 * Intent and reads out either the new credential or an error. It sends the credential to the
 * server for verification and yields a redirect Uri. Each phase reports loading and then one error
 * or one success through its own SingleEvent LiveData.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.fido.fido2.api.common.ErrorCode
import jp.co.weltalin.yconnect.SingleEvent
import jp.co.weltalin.yconnect.YCResult
import jp.co.weltalin.yconnect.signature.AppLogger
import jp.co.weltalin.yconnect.postSingleError
import jp.co.weltalin.yconnect.postSingleLoading
import jp.co.weltalin.yconnect.postSingleSuccess
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.fido.request.AttestationOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AttestationResultRequest
import jp.co.weltalin.yconnect.sso.fido.request.AuthenticatorSelection
import jp.co.weltalin.yconnect.sso.fido.request.CredentialInfo
import jp.co.weltalin.yconnect.sso.fido.request.CredentialInfoResponse
import jp.co.weltalin.yconnect.sso.fido.response.AttestationOptionsResponse
import jp.co.weltalin.yconnect.sso.fido.response.AttestationResultResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Work runs in viewModelScope, so an unfinished phase is cancelled when this ViewModel is cleared,
 * and nothing is posted after that.
 */
internal class FidoRegisterViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Holds the log tag and the server status strings. Responses are compared by raw string only,
     * so a status not listed here falls to the else branch of each when.
     */
    companion object {
        private val TAG = FidoRegisterViewModel::class.java.simpleName

        // サーバーから返却されるstatusCode
        internal enum class PassportStatusCode(val raw: String) {
            // attestation optionの生成に成功
            CHALLENGE_CREATE_OK("P9001"),
            // attestation resultの検証成功
            B_BROWSER_REGKEY_OK("P9022"),
            // 登録上限によるエラー
            B_LIMIT_OVER_REGKEY("P1000"),
            // 不正なcookie
            F_INVALID_COOKIE("P1253"),
            // antism上限超過エラー
            F_ANTISM_OVER_LIMIT("P2000")
        }
    }

    /**
     * Written only by getRegisterPendingIntent. The caller observes the read-only view below and
     * launches the PendingIntent it receives on success.
     */
    private val _getPendingIntentStatus =
        MutableLiveData<SingleEvent<YCResult<PendingIntent>>>()
    internal val getPendingIntentStatus: LiveData<SingleEvent<YCResult<PendingIntent>>> =
        _getPendingIntentStatus

    /**
     * Written only by register. On success it carries the Uri parsed from the url returned after
     * the server verifies the key.
     */
    private val _registerStatus = MutableLiveData<SingleEvent<YCResult<Uri>>>()
    internal val registerStatus: LiveData<SingleEvent<YCResult<Uri>>> = _registerStatus

    /**
     * Each failure posts one specific FidoRegisterError and ends the coroutine, so at most one
     * error or one success follows the loading state. Calling this again starts an independent
     * coroutine that posts to the same LiveData.
     */
    fun getRegisterPendingIntent(
        context: Context,
        idTokenHint: String?,
        cookies: String?,
        clientId: String,
        serviceUrl: String?
    ) {
        viewModelScope.launch {
            _getPendingIntentStatus.postSingleLoading()

            val fido2ApiClient = FidoUtil.getFido2ApiClient(context)

            // Any exception from the availability task is logged and treated as "not available",
            // not reported as a separate error.
            val isAvailable = try {
                fido2ApiClient.isUserVerifyingPlatformAuthenticatorAvailable().await()
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                false
            }
            if (isAvailable.not()) {
                _getPendingIntentStatus.postSingleError(FidoRegisterException(FidoRegisterError.NOT_AVAILABLE_ERROR))
                return@launch
            }

            // This login check runs after the availability check. A device without a suitable
            // authenticator therefore gets NOT_AVAILABLE_ERROR even when idTokenHint or cookies is
            // null.
            if (idTokenHint == null || cookies == null) {
                _getPendingIntentStatus.postSingleError(FidoRegisterException(FidoRegisterError.NOT_LOGGED_IN_ERROR))
                return@launch
            }

            // The session is requested for the REG flow and then placed inside the options
            // request, which ties the options to this session.
            val session = try {
                FidoRepository.fetchSession(
                    idTokenHint, PassportFlowType.REG, serviceUrl, cookies
                )
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                _getPendingIntentStatus.postSingleError(FidoRegisterException(FidoRegisterError.FETCH_SESSION_ERROR))
                return@launch
            }

            val attestationRequest = AttestationOptionsRequest(
                authenticatorSelection = AuthenticatorSelection(),
                session = session,
                clientId = clientId
            )

            val attestationOptionsResponse = try {
                FidoRepository.fetchAttestationOptions(attestationRequest, cookies)
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                _getPendingIntentStatus.postSingleError(FidoRegisterException(FidoRegisterError.FETCH_ATTESTATION_OPTIONS_ERROR))
                return@launch
            }

            // Only P9001 lets the flow continue. For example, P1253 yields INVALID_COOKIE_ERROR
            // and P2000 yields LIMIT_ANTISM_OVER_ERROR. Any other status, including P1000 or P9022
            // from this call, becomes SYSTEM_ERROR.
            when (attestationOptionsResponse.status) {
                PassportStatusCode.CHALLENGE_CREATE_OK.raw -> Unit
                PassportStatusCode.F_INVALID_COOKIE.raw -> {
                    AppLogger.debug(TAG, "invalid cookie")
                    _getPendingIntentStatus.postSingleError(FidoRegisterException(FidoRegisterError.INVALID_COOKIE_ERROR))
                    return@launch
                }
                PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                    AppLogger.debug(TAG, "antism over limit")
                    _getPendingIntentStatus.postSingleError(FidoRegisterException(FidoRegisterError.LIMIT_ANTISM_OVER_ERROR))
                    return@launch
                }
                else -> {
                    _getPendingIntentStatus.postSingleError(FidoRegisterException(FidoRegisterError.SYSTEM_ERROR))
                    return@launch
                }
            }

            // Reading creationOptions sits inside try, so an exception while building them from
            // the response maps to PARSE_ATTESTATION_OPTIONS_ERROR instead of escaping the
            // coroutine.
            val creationOptions = try {
                attestationOptionsResponse.creationOptions
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                _getPendingIntentStatus.postSingleError(FidoRegisterException(FidoRegisterError.PARSE_ATTESTATION_OPTIONS_ERROR))
                return@launch
            }

            val pendingIntent = try {
                fido2ApiClient.getRegisterPendingIntent(creationOptions).await()
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                _getPendingIntentStatus.postSingleError(FidoRegisterException(FidoRegisterError.ISSUE_PENDING_INTENT_ERROR))
                return@launch
            }
            _getPendingIntentStatus.postSingleSuccess(pendingIntent)
        }
    }

    /**
     * resultCode and data come from the activity launched with the PendingIntent from the first
     * phase. cookies are sent with the attestation result request, so null is reported as not
     * logged in.
     */
    fun register(clientId: String, cookies: String?, resultCode: Int, data: Intent?) {
        viewModelScope.launch {
            _registerStatus.postSingleLoading()

            if (cookies == null) {
                _registerStatus.postSingleError(FidoRegisterException(FidoRegisterError.NOT_LOGGED_IN_ERROR))
                return@launch
            }

            // Cancellation is checked before data is read. RESULT_CANCELED therefore yields
            // REGISTER_RESULT_CANCELED even if data holds an error response.
            if (resultCode == Activity.RESULT_CANCELED) {
                _registerStatus.postSingleError(FidoRegisterException(FidoRegisterError.REGISTER_RESULT_CANCELED))
                return@launch
            }

            // A null data posts SYSTEM_ERROR, and the run block leaves the coroutine. Because of
            // that exit, data is non-null in every branch below.
            when (FidoUtil.getResponseType(
                data ?: run {
                    _registerStatus.postSingleError(FidoRegisterException(FidoRegisterError.SYSTEM_ERROR))
                    return@launch
                }
            )) {
                AuthenticatorResponseType.RESPONSE -> {
                    // handleSuccessResponse reports failures by throwing FidoRegisterException
                    // with a specific error. The catch posts that exception unchanged, so the
                    // caller sees the exact cause.
                    val redirectUri = try {
                        handleSuccessResponse(clientId, cookies, data)
                    } catch (e: Throwable) {
                        _registerStatus.postSingleError(e)
                        return@launch
                    }
                    _registerStatus.postSingleSuccess(redirectUri)
                }
                AuthenticatorResponseType.ERROR -> {
                    _registerStatus.postSingleError(
                        FidoRegisterException(
                            handleErrorResponse(data)
                        )
                    )
                }
                AuthenticatorResponseType.UNDEFINED -> {
                    _registerStatus.postSingleError(FidoRegisterException(FidoRegisterError.SYSTEM_ERROR))
                }
            }
        }
    }

    /**
     * Maps the authenticator's error response to a FidoRegisterError. A response that can't be
     * read, or one without an error code, gives SYSTEM_ERROR. For example, NOT_ALLOWED_ERR with
     * isRegisterCancel() true gives REGISTER_CANCEL_ERROR, and without it gives
     * REGISTER_NOT_ALLOWED_ERROR. UNKNOWN_ERR applies the same cancel check before falling back to
     * UNKNOWN_ERROR. Codes not listed give SYSTEM_ERROR.
     */
    private fun handleErrorResponse(data: Intent): FidoRegisterError {
        val errorResponse = try {
            FidoUtil.getErrorResponse(data)
        } catch (e: Throwable) {
            return FidoRegisterError.SYSTEM_ERROR
        }
        val errorCode = errorResponse.errorCode ?: return FidoRegisterError.SYSTEM_ERROR
        return when (errorCode) {
            ErrorCode.NOT_ALLOWED_ERR -> {
                if (errorResponse.isRegisterCancel()) {
                    FidoRegisterError.REGISTER_CANCEL_ERROR
                } else {
                    FidoRegisterError.REGISTER_NOT_ALLOWED_ERROR
                }
            }
            ErrorCode.CONSTRAINT_ERR -> FidoRegisterError.REGISTER_CONSTRAINT_ERROR
            ErrorCode.TIMEOUT_ERR -> FidoRegisterError.REGISTER_TIMEOUT_ERROR
            ErrorCode.INVALID_STATE_ERR -> FidoRegisterError.REGISTER_INVALID_STATE_ERROR
            ErrorCode.UNKNOWN_ERR -> {
                if (errorResponse.isRegisterCancel()) {
                    FidoRegisterError.REGISTER_CANCEL_ERROR
                } else {
                    FidoRegisterError.UNKNOWN_ERROR
                }
            }
            else -> FidoRegisterError.SYSTEM_ERROR
        }
    }

    /**
     * Turns the credential from the authenticator Intent into an attestation result request, sends
     * it with the cookies, and returns a Uri only for status P9022. Every failure is thrown as
     * FidoRegisterException for register to post.
     */
    private suspend fun handleSuccessResponse(
        clientId: String,
        cookies: String,
        data: Intent
    ): Uri {
        val publicKeyCredential = try {
            FidoUtil.getRegisterCredential(data)
        } catch (e: Throwable) {
            throw FidoRegisterException(FidoRegisterError.SYSTEM_ERROR)
        }
        // keyId fills both id and rawId. The attestation object and client data are passed through
        // as the credential returned them.
        val credentialInfo = CredentialInfo(
            id = publicKeyCredential.keyId,
            rawId = publicKeyCredential.keyId,
            response = CredentialInfoResponse(
                clientDataJSON = publicKeyCredential.clientDataJSON,
                attestationObject = publicKeyCredential.attestationObject
            )
        )
        // userAgent carries the device model from Build.MODEL, not an HTTP user-agent string.
        val attestationResultRequest = AttestationResultRequest(
            credential = credentialInfo,
            userAgent = Build.MODEL,
            clientId = clientId,
        )
        val attestationResultResponse = try {
            FidoRepository.requestAttestationResult(attestationResultRequest, cookies)
        } catch (e: Throwable) {
            throw FidoRegisterException(FidoRegisterError.REQUEST_ATTESTATION_RESULT_ERROR)
        }
        // P1000 (registration limit reached) can only arrive here, at the result stage. P1253 and
        // P2000 map to the same errors as in the options stage. Any other status, including P9001,
        // becomes SYSTEM_ERROR.
        return when (attestationResultResponse.status) {
            PassportStatusCode.B_BROWSER_REGKEY_OK.raw -> Uri.parse(attestationResultResponse.url)
            PassportStatusCode.F_INVALID_COOKIE.raw -> {
                throw FidoRegisterException(FidoRegisterError.INVALID_COOKIE_ERROR)
            }
            PassportStatusCode.B_LIMIT_OVER_REGKEY.raw -> {
                throw FidoRegisterException(FidoRegisterError.LIMIT_OVER_ERROR)
            }
            PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                throw FidoRegisterException(FidoRegisterError.LIMIT_ANTISM_OVER_ERROR)
            }
            else -> throw FidoRegisterException(FidoRegisterError.SYSTEM_ERROR)
        }
    }
}
