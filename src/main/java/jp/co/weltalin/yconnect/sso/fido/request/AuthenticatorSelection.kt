package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * The authenticator a registration asks for: one built into the device that verifies the user.
 */
@Serializable
data class AuthenticatorSelection(
    val authenticatorAttachment: String = "platform",
    val userVerification: String = "required",
    val requireResidentKey: Boolean = false
)
