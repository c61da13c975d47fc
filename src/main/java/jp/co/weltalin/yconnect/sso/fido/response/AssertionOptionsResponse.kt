/*
 * Keeps the sign-in options as raw JSON and converts them again on each read of requestOptions.
 * rpId and challenge are required, and the challenge is base64url-decoded. A missing
 * allowCredentials gives an empty allow list. A timeout in milliseconds becomes seconds, so 60000
 * gives 60.0, and null is passed when it is absent. The field defaults let a body with only a
 * status still parse.
 */
package jp.co.weltalin.yconnect.sso.fido.response

import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.Serializable

/**
 * The passport API's options for a sign-in, in WebAuthn form; requestOptions reads them for the FIDO API.
 */
@Serializable
data class AssertionOptionsResponse(
    val status: String = "",
    val keyIdExists: Boolean = false,
    val options: JsonObject = JsonObject(emptyMap())
) {
    /** Throws when the options lack a field the FIDO API needs. */
    val requestOptions: PublicKeyCredentialRequestOptions
        get() = PublicKeyCredentialRequestOptions.Builder()
            .setRpId(options.string("rpId"))
            .setChallenge(Base64Url.decode(options.string("challenge")))
            .setAllowList(options["allowCredentials"]?.jsonArray?.map {
                // Each listed credential keeps its type, its id is decoded to raw bytes, and
                // transports are passed as null.
                PublicKeyCredentialDescriptor(it.jsonObject.string("type"), Base64Url.decode(it.jsonObject.string("id")), null)
            } ?: emptyList())
            .setTimeoutSeconds(options["timeout"]?.jsonPrimitive?.double?.div(1000))
            .build()
}
