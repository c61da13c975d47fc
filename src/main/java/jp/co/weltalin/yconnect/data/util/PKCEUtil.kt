/*
 * Produces PKCE values: generateCodeVerifier makes a random verifier, and computeCodeChallenge
 * turns that verifier into its SHA-256 challenge, both as unpadded URL-safe Base64.
 */
package jp.co.weltalin.yconnect.data.util

import android.util.Base64
import jp.co.weltalin.yconnect.signature.AppLogger
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

/**
 * PKCE Utility.
 */
class PKCEUtil {
    companion object {
        private val TAG: Lazy<String> = lazy { PKCEUtil::class.java.simpleName }

        fun generateCodeVerifier(): String {
            // 32 random bytes encode to 43 characters without padding, since 32 × 4 / 3 rounds up
            // to 43.
            val bytes = ByteArray(32)
            val secureRandom = SecureRandom()
            secureRandom.nextBytes(bytes)
            // NO_PADDING: Padding "=" is not allowed.
            // NO_WRAP: \n is not allowed.
            // URL_SAFE: Replace + and / by - and _.
            return Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        }

        fun computeCodeChallenge(codeVerifier: String): String {
            // If either exception below is caught, this initial value is returned instead of an
            // exception.
            var codeChallenge = ""
            try {
                val messageDigest = MessageDigest.getInstance("SHA-256")
                // The verifier is ASCII Base64 text, and ISO-8859-1 maps each of those characters
                // to one byte, so the hashed bytes match its ASCII form.
                val charset = Charset.forName("ISO_8859_1")
                messageDigest.update(codeVerifier.toByteArray(charset))
                // SHA-256 yields 32 bytes, so a successful call returns a 43-character challenge.
                val digestBytes = messageDigest.digest()
                // NO_PADDING: Padding "=" is not allowed.
                // NO_WRAP: \n is not allowed.
                // URL_SAFE: Replace + and / by - and _.
                codeChallenge = Base64.encodeToString(digestBytes,
                    Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
            } catch (e: NoSuchAlgorithmException) {
                AppLogger.error(TAG.value, "SHA-256 is not supported on this device!")
            } catch (e: UnsupportedEncodingException) {
                AppLogger.error(TAG.value, "ISO-8859-1 encoding not supported on this device!")
            }

            return codeChallenge
        }
    }
}
