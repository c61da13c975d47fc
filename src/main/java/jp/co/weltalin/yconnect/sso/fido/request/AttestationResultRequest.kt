package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * Sends a new credential to the passport API.
 */
@Serializable
data class AttestationResultRequest(
    val credential: CredentialInfo,
    val userAgent: String,
    val clientId: String
)
