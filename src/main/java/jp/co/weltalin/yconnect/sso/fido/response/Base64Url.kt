/*
 * Converts between bytes and unpadded, unwrapped URL-safe base64, and reads required string fields
 * of JSON options objects.
 */
package jp.co.weltalin.yconnect.sso.fido.response

import android.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Base64url as WebAuthn writes it (no padding). */
internal object Base64Url {
    /**
     * Throws IllegalArgumentException on text that is not valid base64.
     */
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /**
     * Without padding, one byte encodes to two characters rather than four.
     */
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}

/** A string field of a WebAuthn options object; throws when it is missing. */
internal fun JsonObject.string(name: String): String = getValue(name).jsonPrimitive.content
