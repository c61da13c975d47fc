package jp.co.weltalin.yconnect.sso.fido.response

import kotlinx.serialization.Serializable

/**
 * The passport API's answer to a signed assertion: a status code and the page to continue with.
 */
@Serializable
data class AssertionResultResponse(
    val status: String = "",
    val url: String = ""
)
