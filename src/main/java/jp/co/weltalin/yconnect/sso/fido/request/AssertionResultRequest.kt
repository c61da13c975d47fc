package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * Sends a signed assertion to the passport API.
 */
@Serializable
data class AssertionResultRequest(
    val assertionInfo: AssertionInfo,
    val clientId: String
)
