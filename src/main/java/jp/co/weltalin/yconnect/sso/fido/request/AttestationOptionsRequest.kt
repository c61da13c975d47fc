package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Asks the passport API for the options of a new credential.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AttestationOptionsRequest(
    val authenticatorSelection: AuthenticatorSelection,
    val session: String,
    val clientId: String,
    @EncodeDefault val attestation: String = "none"
)
