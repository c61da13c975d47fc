/*
 * Wraps a FidoSignError as an exception whose message is the error's name, with two helpers that
 * test for the unavailable and not-registered values.
 */
package jp.co.weltalin.yconnect.sso.fido

/**
 * A failed FIDO sign-in; the error names the step or the authenticator's answer.
 */
class FidoSignException(val error: FidoSignError) : Exception(error.name) {

    fun isFidoUnavailable(): Boolean = error == FidoSignError.NOT_AVAILABLE_ERROR

    /** No credential of this device is registered for the account. */
    fun isNotRegistered(): Boolean = error == FidoSignError.NOT_FOUND_KEYID_ERROR
}
