package jp.co.weltalin.yconnect.sso.fido.response

import kotlinx.serialization.Serializable

/**
 * The passport API's answer to a new credential: a status code and the page to continue with.
 */
@Serializable
data class AttestationResultResponse(
    val status: String = "",
    val url: String = ""
)
