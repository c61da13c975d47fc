/*
 * Checks whether an installed package's first signing certificate, hashed with SHA-256 and written
 * as uppercase hex, equals one fixed value. A missing package, missing signatures or an
 * unavailable digest all give false instead of throwing.
 */
package jp.co.weltalin.yconnect.signature

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureVerifier {

    /**
     * The comparison below is exact and case-sensitive, so this value must be 64 uppercase hex
     * characters with no separators.
     */
    private val EXPECTED_SIGNATURE_HASH =
        "C0D9FE65AE0C2D761DA830418CF3B68F6D23C349D912BCABA9C2B1174D99CF04"

    /**
     * Compares the SHA-256 hash of the package's first signature with the expected hash.
     */
    fun isSignatureValid(context: Context, packageName: String): Boolean {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            // A package with no signature array, or an empty one, returns false from inside the
            // try.
            val signature = packageInfo.signatures?.firstOrNull()?.toByteArray() ?: return false
            val messageDigest = MessageDigest.getInstance("SHA-256")
            val digest = messageDigest.digest(signature)
            // %02X writes each byte as two uppercase hex digits, so byte -1 becomes FF and a
            // 32-byte digest gives 64 characters.
            val hash = digest.joinToString("") { String.format("%02X", it) }
            EXPECTED_SIGNATURE_HASH == hash
        } catch (exception: PackageManager.NameNotFoundException) {
            false
        } catch (exception: NoSuchAlgorithmException) {
            false
        }
    }
}
