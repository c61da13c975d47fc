package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * Asks the passport API for the options of a new credential.
 */
@Serializable
data class AttestationOptionsRequest(
    val authenticatorSelection: AuthenticatorSelection,
    val session: String,
    val clientId: String,
    val attestation: String = "none"
)
