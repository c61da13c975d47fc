/*
 * Drives a two-step FIDO2 signing flow for a logged-in user and reports each step through
 * LiveData. getSignPendingIntent checks that a platform authenticator is available and that login
 * data is present. It then fetches a session and assertion options from FidoRepository, and asks
 * the Fido2 API client for a signing PendingIntent. sign takes the activity resultCode and Intent,
 * classifies the authenticator's answer, and sends a successful assertion back to the server. The
 * server's reply gives the Uri to open. Each step posts loading first and then exactly one error
 * or success, and each error is a FidoSignException carrying a FidoSignError.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.android.gms.fido.fido2.api.common.ErrorCode

import jp.co.weltalin.yconnect.SingleEvent
import jp.co.weltalin.yconnect.YCResult
import jp.co.weltalin.yconnect.postSingleError
import jp.co.weltalin.yconnect.postSingleLoading
import jp.co.weltalin.yconnect.postSingleSuccess
import jp.co.weltalin.yconnect.signature.AppLogger
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.fido.request.AssertionInfo
import jp.co.weltalin.yconnect.sso.fido.request.AssertionInfoResponse
import jp.co.weltalin.yconnect.sso.fido.request.AssertionOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AssertionResultRequest

import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal class FidoSignViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Private mutable holder for the first step. Each getSignPendingIntent call posts loading here
     * and then exactly one error or success, wrapped in SingleEvent. Observers see only the
     * read-only view below.
     */
    private val _getPendingIntentStatus = MutableLiveData<SingleEvent<YCResult<PendingIntent>>>()
    internal val getPendingIntentStatus: LiveData<SingleEvent<YCResult<PendingIntent>>> =
        _getPendingIntentStatus

    /**
     * Result holder for sign(). Success carries the Uri parsed from the server's reply. Errors are
     * usually FidoSignException, but any other Throwable from handleSuccessResponse is posted
     * unchanged.
     */
    private val _signStatus = MutableLiveData<SingleEvent<YCResult<Uri>>>()
    internal val signStatus: LiveData<SingleEvent<YCResult<Uri>>> = _signStatus

    /**
     * Runs as a chain of guarded steps inside viewModelScope. The first failure posts its
     * FidoSignError and ends the coroutine, so later steps never run and no success is posted.
     */
    fun getSignPendingIntent(
        context: Context,
        idTokenHint: String?,
        cookies: String?,
        clientId: String,
        serviceUrl: String?,
    ) {
        viewModelScope.launch {
            _getPendingIntentStatus.postSingleLoading()

            // The same client is used twice: first for the availability check and then to build
            // the PendingIntent.
            val fidoClient = FidoUtil.getFido2ApiClient(context)

            // 生体認証が使用可能か確認
            val isAvailable = try {
                // Any exception from the availability task is logged and treated as "not
                // available". It is not reported as a separate error.
                fidoClient.isUserVerifyingPlatformAuthenticatorAvailable().await()
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                false
            }
            // This check comes before the login check. A device without an authenticator therefore
            // reports NOT_AVAILABLE_ERROR even when idTokenHint or cookies are null.
            if (!isAvailable) {
                _getPendingIntentStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.NOT_AVAILABLE_ERROR
                    )
                )
                return@launch
            }

            // ログインIDがないと、FIDO署名できない。
            if (idTokenHint == null || cookies == null) {
                _getPendingIntentStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.NOT_LOGGED_IN_ERROR
                    )
                )
                return@launch
            }

            // セッションを発行
            val session = try {
                // The session comes from idTokenHint with the AUTH flow type. It is the only
                // server-derived input to the assertion options request. The same cookies string
                // is sent with both server calls.
                FidoRepository.fetchSession(
                    idTokenHint, PassportFlowType.AUTH,
                    serviceUrl, cookies
                )
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                _getPendingIntentStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.FETCH_SESSION_ERROR
                    )
                )
                return@launch
            }

            val assertionOptionsRequest =
                AssertionOptionsRequest(session = session, clientId = clientId)

            // W3C WebAuthnの署名Options生成パラメータを取得
            val assertionOptionsResponse = try {
                FidoRepository.fetchAssertionOptions(
                    assertionOptionsRequest, cookies
                )
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                _getPendingIntentStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.FETCH_ASSERTION_OPTIONS_ERROR
                    )
                )
                return@launch
            }

            // サーバから返却されたステータスコードを判定して、エラーを返す。
            when (assertionOptionsResponse.status) {
                PassportStatusCode.CHALLENGE_CREATE_OK.raw -> {
                    // 何もしない
                }
                PassportStatusCode.F_INVALID_COOKIE.raw -> {
                    AppLogger.debug(TAG, "invalid cookie")
                    _getPendingIntentStatus.postSingleError(
                        FidoSignException(
                            FidoSignError.INVALID_COOKIE_ERROR
                        )
                    )
                    return@launch
                }
                PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                    AppLogger.debug(TAG, "antism over limit")
                    _getPendingIntentStatus.postSingleError(
                        FidoSignException(
                            FidoSignError.LIMIT_ANTISM_OVER_ERROR
                        )
                    )
                    return@launch
                }
                else -> {
                    _getPendingIntentStatus.postSingleError(
                        FidoSignException(
                            FidoSignError.SYSTEM_ERROR
                        )
                    )
                    return@launch
                }
            }

            // FIDOの公開鍵がサーバ上に登録されているか判定する。
            if (!assertionOptionsResponse.keyIdExists) {
                _getPendingIntentStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.NOT_FOUND_KEYID_ERROR
                    )
                )
                return@launch
            }

            // FIDO2のライブラリ用にパースする。
            val options = try {
                // Reading requestOptions is wrapped on its own, so an exception thrown while
                // reading it is reported as PARSE_ASSERTION_OPTIONS_ERROR rather than a fetch
                // error.
                assertionOptionsResponse.requestOptions
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                _getPendingIntentStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.PARSE_ASSERTION_OPTIONS_ERROR
                    )
                )
                return@launch
            }

            // FIDO2のライブラリで署名PendingIntentを生成する。
            val pendingIntent = try {
                // The await suspends until the Fido2 task finishes. A failed task is reported as
                // ISSUE_PENDING_INTENT_ERROR.
                fidoClient.getSignPendingIntent(options).await()
            } catch (e: Throwable) {
                AppLogger.debug(TAG, e.message)
                _getPendingIntentStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.ISSUE_PENDING_INTENT_ERROR
                    )
                )
                return@launch
            }

            // 署名用のPendingIntentを返却する。
            _getPendingIntentStatus.postSingleSuccess(
                pendingIntent
            )
        }
    }

    /**
     * Interprets the authenticator outcome in a fixed order: missing cookies, then
     * RESULT_CANCELED, then a null Intent, then the response type inside the Intent. For example,
     * RESULT_CANCELED with non-null cookies posts SIGN_RESULT_CANCELED without reading data. With
     * null cookies, the same result posts NOT_LOGGED_IN_ERROR instead.
     */
    fun sign(
        clientId: String,
        cookies: String?,
        resultCode: Int,
        data: Intent?,
    ) {
        viewModelScope.launch {
            _signStatus.postSingleLoading()

            // 未ログイン状態なら、エラーを返す。
            if (cookies == null) {
                _signStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.NOT_LOGGED_IN_ERROR
                    )
                )
                return@launch
            }

            // リクエストの結果がキャンセルだったら、エラーを返す。
            if (resultCode == Activity.RESULT_CANCELED) {
                _signStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.SIGN_RESULT_CANCELED
                    )
                )
                return@launch
            }

            // インテントがnullだったら、エラーを返す。
            if (data == null) {
                _signStatus.postSingleError(
                    FidoSignException(
                        FidoSignError.SYSTEM_ERROR
                    )
                )
                return@launch
            }

            // The when covers all three response types. The ERROR branch has no explicit return
            // because it is the last statement of the coroutine.
            when (FidoUtil.getResponseType(data)) {
                AuthenticatorResponseType.ERROR -> {
                    // 認証器がエラーを返したので、エラーの種類を判定して返す。
                    val error = handleErrorResponse(data)
                    _signStatus.postSingleError(
                        FidoSignException(
                            error
                        )
                    )
                }
                AuthenticatorResponseType.RESPONSE -> {
                    // FIDO認証が成功したので、結果をサーバに送り、認証開始URLを取得する。
                    val uri = try {
                        // FIDO2(W3C)の署名が成功時の処理。
                        handleSuccessResponse(
                            clientId,
                            cookies,
                            data
                        )
                    } catch (e: Throwable) {
                        // The caught Throwable is posted as is. A FidoSignException thrown by
                        // handleSuccessResponse therefore keeps its specific error, such as
                        // INVALID_COOKIE_ERROR.
                        _signStatus.postSingleError(e)
                        return@launch
                    }
                    _signStatus.postSingleSuccess(
                        uri
                    )
                    return@launch
                }
                AuthenticatorResponseType.UNDEFINED -> {
                    // 判別できないレスポンスはシステムエラー扱い
                    _signStatus.postSingleError(
                        FidoSignException(
                            FidoSignError.SYSTEM_ERROR
                        )
                    )
                    return@launch
                }
            }
        }
    }

    /**
     * Maps the error carried in the Intent to a FidoSignError. If the error cannot be parsed, the
     * result is SYSTEM_ERROR. NOT_ALLOWED_ERR is split by isSignCancel into cancel or not-allowed.
     * CONSTRAINT_ERR and TIMEOUT_ERR map directly. Every other code falls through the when to
     * SYSTEM_ERROR.
     */
    private fun handleErrorResponse(data: Intent): FidoSignError {
        // FIDO2のライブラリのエラー型にパースする。
        val errorCode = try {
            FidoUtil.getErrorResponse(data)
        } catch (e: Throwable) {
            // エラーのパースに失敗した場合は、システムエラー
            return FidoSignError.SYSTEM_ERROR
        }

        // エラーコードにより、ハンドリングする。
        when (errorCode.errorCode) {
            // The same error code covers both a user cancel and a refusal, so isSignCancel on the
            // parsed response decides between them.
            ErrorCode.NOT_ALLOWED_ERR -> {
                // ユーザがFIDO認証をキャンセルした場合
                return if (errorCode.isSignCancel()) {
                    FidoSignError.SIGN_CANCEL_ERROR
                } else {
                    FidoSignError.SIGN_NOT_ALLOWED_ERROR
                }
            }
            ErrorCode.CONSTRAINT_ERR -> {
                return FidoSignError.SIGN_CONSTRAINT_ERROR
            }
            ErrorCode.TIMEOUT_ERR -> {
                return FidoSignError.SIGN_TIMEOUT_ERROR
            }
            else -> Unit
        }

        // 上記以外のエラーは、システムエラーを返却する。
        return FidoSignError.SYSTEM_ERROR
    }

    /**
     * Turns a successful authenticator Intent into the server-provided Uri, and signals every
     * failure by throwing FidoSignException. A credential parse failure becomes SYSTEM_ERROR. A
     * failed network call becomes REQUEST_ASSERTION_RESULT_ERROR. An unexpected status follows the
     * same mapping as the options step.
     */
    @Throws(FidoSignException::class)
    private suspend fun handleSuccessResponse(
        clientId: String,
        cookies: String,
        data: Intent,
    ): Uri {
        // 署名のレスポンスをパースする
        val response = try {
            // The parsed credential supplies the keyId, clientDataJSON, authenticatorData and
            // signature that are copied into the AssertionResultRequest below.
            FidoUtil.getSignCredential(data)
        } catch (e: Throwable) {
            throw FidoSignException(
                FidoSignError.SYSTEM_ERROR
            )
        }

        // 署名のレスポンスをサーバに送信する。
        val assertionResultRequest = AssertionResultRequest(
            assertionInfo = AssertionInfo(
                response.keyId,
                AssertionInfoResponse(
                    response.clientDataJSON,
                    response.authenticatorData,
                    response.signature
                )
            ),
            clientId = clientId
        )
        // Any exception from the request, whatever its type, is replaced by
        // REQUEST_ASSERTION_RESULT_ERROR. The original cause is not logged here.
        val assertionResultResponse = try {
            FidoRepository.requestAssertionResult(
                assertionResultRequest,
                cookies
            )
        } catch (e: Throwable) {
            throw FidoSignException(
                FidoSignError.REQUEST_ASSERTION_RESULT_ERROR
            )
        }

        // サーバから返却されたステータスコードを判定して、エラーを返す。
        when (assertionResultResponse.status) {
            // Only B_BROWSER_AUTH_OK yields a value. Its url string is parsed into the Uri that
            // sign() posts as success.
            PassportStatusCode.B_BROWSER_AUTH_OK.raw -> {
                return Uri.parse(assertionResultResponse.url)
            }
            PassportStatusCode.F_INVALID_COOKIE.raw -> {
                throw FidoSignException(
                    FidoSignError.INVALID_COOKIE_ERROR
                )
            }
            PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                throw FidoSignException(
                    FidoSignError.LIMIT_ANTISM_OVER_ERROR
                )
            }
            else -> {
                throw FidoSignException(
                    FidoSignError.SYSTEM_ERROR
                )
            }
        }
    }

    /**
     * Holds the log tag and the server status codes. Each PassportStatusCode is matched against a
     * response status by comparing its raw string, so a response status must equal raw exactly to
     * be recognised.
     */
    companion object {
        private val TAG =
            FidoSignViewModel::class.java.simpleName

        /**
         * サーバの仕様
         */
        internal enum class PassportStatusCode(
            val raw: String,
        ) {
            // 署名用パラメータの生成リクエストに成功
            CHALLENGE_CREATE_OK("P9001"),

            // 署名に成功
            B_BROWSER_AUTH_OK("P9023"),

            // クッキーが不正
            F_INVALID_COOKIE("P1253"),

            // 利用制限を超えている
            F_ANTISM_OVER_LIMIT("P2000")
        }
    }
}
