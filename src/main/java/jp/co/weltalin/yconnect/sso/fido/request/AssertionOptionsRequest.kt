package jp.co.weltalin.yconnect.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * Asks the passport API for the options of a sign-in.
 */
@Serializable
data class AssertionOptionsRequest(
    val session: String,
    val clientId: String
)
