/*
 * Holds the key ID and encoded strings of one FIDO assertion.
 */
package jp.co.weltalin.yconnect.sso.fido

data class AuthenticatorAssertion(
    val keyId: String,
    val signature: String,
    val authenticatorData: String,
    val clientDataJSON: String
)
