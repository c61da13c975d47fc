/*
 * Wraps a FidoRegisterError, whose name becomes the exception message, and offers predicates that
 * sort the errors into groups a caller can act on.
 */
package jp.co.weltalin.yconnect.sso.fido

/**
 * A failed FIDO registration; the error names the step or the authenticator's answer.
 */
class FidoRegisterException(val error: FidoRegisterError) : Exception(error.name) {

    /** The session or cookies are gone: the user has to log in again first. */
    fun isLoginRequired(): Boolean =
        error == FidoRegisterError.NOT_LOGGED_IN_ERROR || error == FidoRegisterError.INVALID_COOKIE_ERROR

    /** The authenticator holds a credential for this account already. */
    fun isAlreadyRegistered(): Boolean = error == FidoRegisterError.REGISTER_INVALID_STATE_ERROR

    /**
     * Both the cancel error and the canceled result count as cancellation.
     */
    fun isCanceled(): Boolean =
        error == FidoRegisterError.REGISTER_CANCEL_ERROR || error == FidoRegisterError.REGISTER_RESULT_CANCELED

    /**
     * UNKNOWN_ERROR is grouped with the authenticator failures here.
     */
    fun isAuthenticatorError(): Boolean = error == FidoRegisterError.REGISTER_NOT_ALLOWED_ERROR ||
        error == FidoRegisterError.REGISTER_CONSTRAINT_ERROR || error == FidoRegisterError.REGISTER_TIMEOUT_ERROR ||
        error == FidoRegisterError.UNKNOWN_ERROR

    fun isFidoUnavailable(): Boolean = error == FidoRegisterError.NOT_AVAILABLE_ERROR

    /** Too many devices are registered: some must be removed in the device list. */
    fun needsDeviceManagement(): Boolean = error == FidoRegisterError.LIMIT_OVER_ERROR

    /**
     * These two always return false for registration errors.
     */
    fun isAccountRevoked(): Boolean = false

    fun isPrivacyPolicyNotAgreed(): Boolean = false
}
