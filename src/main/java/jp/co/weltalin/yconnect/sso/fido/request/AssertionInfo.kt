package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * A signed assertion as sent to the passport API.
 */
@Serializable
data class AssertionInfo(
    val id: String,
    val response: AssertionInfoResponse,
    val type: String = "public-key"
)
