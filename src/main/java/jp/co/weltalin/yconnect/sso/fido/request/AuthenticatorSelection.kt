package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The authenticator a registration asks for: one built into the device that verifies the user.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AuthenticatorSelection(
    @EncodeDefault val authenticatorAttachment: String = "platform",
    @EncodeDefault val userVerification: String = "required",
    @EncodeDefault val requireResidentKey: Boolean = false
)
