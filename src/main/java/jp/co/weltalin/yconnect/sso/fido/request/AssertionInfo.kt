package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * A signed assertion as sent to the passport API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AssertionInfo(
    val id: String,
    val response: AssertionInfoResponse,
    @EncodeDefault val type: String = "public-key"
)
