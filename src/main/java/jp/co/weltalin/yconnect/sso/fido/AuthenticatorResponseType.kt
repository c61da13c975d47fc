/*
 * Internal to the module; each constant names one kind of content in a FIDO result intent.
 */
package jp.co.weltalin.yconnect.sso.fido

/**
 * What the FIDO API put in its result intent.
 */
internal enum class AuthenticatorResponseType {
    RESPONSE,
    ERROR,
    UNDEFINED
}
