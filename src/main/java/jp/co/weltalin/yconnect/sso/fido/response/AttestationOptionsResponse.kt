/*
 * Keeps the creation options as raw JSON and builds Play FIDO creation options from them on every
 * read of creationOptions. rp, user, challenge and pubKeyCredParams are required, so a response
 * with only a status parses but fails once creationOptions is read. The icon arguments of the rp
 * and user entities are empty strings. The timeout converts from milliseconds to seconds, so 30000
 * gives 30.0.
 */
package jp.co.weltalin.yconnect.sso.fido.response

import com.google.android.gms.fido.fido2.api.common.Attachment
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.Serializable

/**
 * The passport API's options for a new credential, in WebAuthn form; creationOptions reads them for the FIDO API.
 */
@Serializable
data class AttestationOptionsResponse(
    val status: String = "",
    val options: JsonObject = JsonObject(emptyMap())
) {
    /** Throws when the options lack a field the FIDO API needs. */
    val creationOptions: PublicKeyCredentialCreationOptions
        get() {
            // getValue throws NoSuchElementException when rp is absent, and jsonObject throws when
            // rp is not an object.
            val rp = options.getValue("rp").jsonObject
            // The user id is base64url-decoded to bytes further down, and name and displayName
            // must both be present.
            val user = options.getValue("user").jsonObject
            // Any authenticatorSelection in the options is not read; the attachment is always
            // PLATFORM.
            return PublicKeyCredentialCreationOptions.Builder()
                .setRp(PublicKeyCredentialRpEntity(rp.string("id"), rp.string("name"), ""))
                .setUser(PublicKeyCredentialUserEntity(Base64Url.decode(user.string("id")), user.string("name"), "", user.string("displayName")))
                .setChallenge(Base64Url.decode(options.string("challenge")))
                .setParameters(options.getValue("pubKeyCredParams").jsonArray.map {
                    // alg must parse as an integer, such as -7; otherwise int throws.
                    PublicKeyCredentialParameters(it.jsonObject.string("type"), it.jsonObject.getValue("alg").jsonPrimitive.int)
                })
                .setExcludeList(options["excludeCredentials"]?.jsonArray?.map {
                    // An absent excludeCredentials gives an empty list; listed ids are decoded to
                    // bytes with null transports.
                    PublicKeyCredentialDescriptor(it.jsonObject.string("type"), Base64Url.decode(it.jsonObject.string("id")), null)
                } ?: emptyList())
                .setAuthenticatorSelection(AuthenticatorSelectionCriteria.Builder()
                    .setAttachment(Attachment.PLATFORM)
                    .build())
                .setTimeoutSeconds(options["timeout"]?.jsonPrimitive?.double?.div(1000))
                .build()
        }
}
