package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * A new credential as sent to the passport API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class CredentialInfo(
    val id: String,
    val rawId: String,
    val response: CredentialInfoResponse,
    @EncodeDefault val type: String = "public-key"
)
