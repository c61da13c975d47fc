/*
 * Holds the key ID and encoded strings of one FIDO attestation.
 */
package jp.co.weltalin.yconnect.sso.fido

data class AuthenticatorAttestation(
    val keyId: String,
    val clientDataJSON: String,
    val attestationObject: String
)
