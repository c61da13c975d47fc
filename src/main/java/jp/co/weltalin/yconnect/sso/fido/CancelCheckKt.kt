/*
 * Classifies FIDO authenticator error responses as user cancellations by matching the exact error
 * message text against fixed strings.
 */
package jp.co.weltalin.yconnect.sso.fido

import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse

// 端末登録のキャンセルとして扱うエラーかどうか
fun AuthenticatorErrorResponse.isRegisterCancel(): Boolean {
    // The match is exact and case-sensitive; any other message, including null, gives false.
    return when (errorMessage) {
        "Something went wrong during registration",
        "User does not consent to create a new credential"
        -> true
        else -> false
    }
}

// 署名のキャンセルとして扱うエラーかどうか
fun AuthenticatorErrorResponse.isSignCancel(): Boolean {
    return when (errorMessage) {
        "None of the allowed credentials can be authenticated"
        -> true
        else -> false
    }
}
