package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * The authenticator's answer to a registration (base64url).
 */
@Serializable
data class CredentialInfoResponse(
    val clientDataJSON: String,
    val attestationObject: String
)
