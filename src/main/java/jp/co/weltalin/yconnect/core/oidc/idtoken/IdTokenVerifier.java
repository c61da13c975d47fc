/*
 * Checks an ID token in a fixed order: first the signature with a freshly fetched RSA key, then
 * issuer, audience, nonce, expiry and issue time. After that, and only when the matching argument
 * is non-null, it checks c_hash against the authorization code, at_hash against the access token,
 * and auth_time against the maximum age. Every failed check logs a line and returns false rather
 * than throwing. The static currentTime is set by verifySignature from the public-key response's
 * server date, and validateClaims and verifyAuthTime read it, so the signature step must run
 * first. Being static, currentTime is shared by every call.
 */
package jp.co.weltalin.yconnect.core.oidc.idtoken;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.api.ApiClientException;
import jp.co.weltalin.yconnect.core.oidc.PublicKeyClient;
import jp.co.weltalin.yconnect.core.oidc.PublicKeysException;

import org.json.JSONException;
import org.json.JSONObject;

public class IdTokenVerifier {
    private static final String logTag = "b";
    /**
     * Set only inside verifySignature. validateClaims and verifyAuthTime compare claim times
     * against it, so it must be in the same unit as exp, iat and auth_time.
     */
    private static long currentTime; // 公開鍵取得時のサーバー日時

    /**
     * A null authorizationCode, accessToken or maxAge skips that check. clientId and nonce are
     * dereferenced in validateClaims, so they must not be null. maxAge is read with Long.parseLong
     * as a decimal string.
     */
    public static boolean verify(String idToken, String clientId, String nonce, String authorizationCode, String accessToken, String maxAge) {
        try {
            if (!verifyIdToken(clientId, nonce, idToken)) {
                return false;
            }

            // The token is parsed again here because verifyIdToken parses it internally but
            // returns only a boolean.
            IdToken parseToke = parseIdToken(idToken);

            if (authorizationCode != null && !verifyAuthorizationCode(authorizationCode, parseToke)) {
                return false;
            }

            if (accessToken != null && !verifyAccessToken(accessToken, parseToke)) {
                return false;
            }

            if (maxAge != null && !verifyAuthTime(parseToke, Long.parseLong(maxAge))) {
                return false;
            }

        } catch (IdTokenException e) {
            AppLogger.error(logTag, "Invalid ID Token.");
            AppLogger.error(logTag, "error=" + e.getError() + " error_description=" + e.getErrorDescription());
            return false;
        }
        return true;
    }

    private static boolean validateClaims(String clientId, String nonce, String idToken) throws IdTokenException {
        IdToken parseToken = parseIdToken(idToken);

        String issuer = parseToken.getIssuer();
        String audience = parseToken.getAudience();
        String tokenNonce = parseToken.getNonce();

        // issuer is never null here, because IdToken reads it with optString.
        if(!issuer.equals("https://yjapp.auth.login.weltalin.co.jp/yconnect/v2")) {
            AppLogger.error(logTag, "Invalid issuer");
            return false;
        }

        // Calling equals on clientId means a missing aud, read as an empty string, never matches a
        // non-empty client ID.
        if(!clientId.equals(audience)) {
            AppLogger.error(logTag, "Invalid audience.");
            return false;
        }

        if(!nonce.equals(tokenNonce)) {
            AppLogger.error(logTag, "Not match nonce.");
            return false;
        }

        // exp   [M]: ID Token の有効期限。UNIX タイムで現在の時間より未来である必要があります。
        long exp = parseToken.getExp();
        // iat   [M]: ID Token が発行された時間。UNIX タイムで現在の時間より過去である必要があります。
        long iat = parseToken.getIat();

        // A token whose exp equals currentTime still passes; only an exp strictly below it fails.
        if(exp < currentTime) {
            AppLogger.error(logTag, "Expired ID Token.");
            return false;
        }
        // The next check allows issue times at most 600 units before currentTime. With currentTime
        // 1000, an iat of 400 passes (difference 600) and an iat of 399 fails. An iat later than
        // currentTime gives a negative difference and passes.
        AppLogger.debug(logTag, "Expiration: " + exp + "(Current Time: " + currentTime + ")");

        // acceptable range: seconds
        if(currentTime - iat > 600) {
            AppLogger.error(logTag, "Over acceptable range.");
            return false;
        }
        AppLogger.debug(logTag, "Current time - iat = " + (currentTime - iat) + " sec");
        AppLogger.debug(logTag, "Issued time: " + iat + "(Current Time: " + currentTime + ")");
        return true;
    }

    private static IdToken parseIdToken(String idToken) throws IdTokenException {
        return new IdToken(idToken);
    }

    /**
     * Verifies the signature over the text "header.payload", using the key named by the header's
     * kid. A new key set is fetched on every call.
     */
    private static boolean verifySignature(String idToken) throws IdTokenException {
        // A wrong part count throws an IdTokenException, which propagates to verify instead of
        // returning false here.
        String[] idTokens = splitIdToken(idToken);
        String signedData = idTokens[0] + "." + idTokens[1];
        byte[] signature;
        String header;
        try {
            signature = Base64.decode(idTokens[2], Base64.URL_SAFE);
            header = new String(Base64.decode(idTokens[0], Base64.URL_SAFE));
        } catch (IllegalArgumentException e) {
            AppLogger.error(logTag, "Invalid ID Token.");
            return false;
        }
        String kid;
        try {
            // A header without kid gives an empty string, which is looked up like any other kid.
            kid = new JSONObject(header).optString("kid");
        } catch (JSONException e) {
            AppLogger.error(logTag, "Invalid ID Token.");
            return false;
        }

        PublicKey publicKey;
        try {
            PublicKeyClient client = new PublicKeyClient();
            client.fetchPublicKeys();
            // 公開鍵レスポンスのサーバー日時を検証時の現在時刻として使う
            currentTime = client.getExpiration();
            // currentTime has already been updated at this point, so even a failed kid lookup
            // changes the clock used by later calls.
            publicKey = client.getPublicKey(kid);
            if (publicKey == null) {
                AppLogger.error(logTag, "There is no public key for the kid.");
                return false;
            }
        } catch (ApiClientException | PublicKeysException e) {
            AppLogger.error(logTag, e.getMessage());
            return false;
        }

        try {
            // The algorithm is fixed to RSA with SHA-256.
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initVerify(publicKey);
            sign.update(signedData.getBytes());
            return sign.verify(signature);
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            AppLogger.error(logTag, e.getMessage());
            return false;
        }
    }

    /**
     * The signature check runs first because it sets currentTime, which validateClaims relies on.
     */
    private static boolean verifyIdToken(String clientId, String nonce, String idToken) throws IdTokenException {
        if (!verifySignature(idToken)) {
            AppLogger.error(logTag, "Invalid Signature.");
            return false;
        }
        return validateClaims(clientId, nonce, idToken);
    }

    private static boolean verifyAccessToken(String accessToken, IdToken parseToken) throws IdTokenException {
        String atHash = parseToken.getAtHash();
        // Passes when the Base64 of the left half of the access token's SHA-256 begins with
        // at_hash. If an access token is supplied and at_hash is missing or empty, the check
        // fails.
        if (atHash == null || atHash.isEmpty() || !createHalfHash(accessToken).startsWith(atHash)) {
            AppLogger.error(logTag, "Not match Access Token.");
            return false;
        }
        return true;
    }

    private static boolean verifyAuthTime(IdToken parseToken, long maxAge) {
        long authTime = parseToken.getAuthTime();
        // With maxAge 3600, currentTime 10000 and auth_time 6000, the difference is 4000, which
        // exceeds 3600, so the check fails. A missing auth_time reads as 0, so the check then
        // fails unless maxAge is at least currentTime.
        if (currentTime - authTime > maxAge) {
            AppLogger.error(logTag, "Over acceptable auth time.");
            return false;
        }
        AppLogger.debug(logTag, "Current time - authTime = " + (currentTime - authTime) + " sec");
        AppLogger.debug(logTag, "Issued time: " + authTime + "(Current Time: " + currentTime + ")");
        return true;
    }

    // SHA256 ハッシュの左半分を URL セーフな Base64 にする
    private static String createHalfHash(String value) throws IdTokenException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            digest.update(value.getBytes());
            byte[] hash = digest.digest();
            // A 32-byte digest gives a 16-byte half. Without NO_WRAP or NO_PADDING, that half
            // encodes to 22 characters followed by "==" and a line break, so callers compare with
            // startsWith and an unpadded 22-character claim still matches.
            byte[] halfHash = new byte[hash.length / 2];
            System.arraycopy(hash, 0, halfHash, 0, hash.length / 2);
            return Base64.encodeToString(halfHash, Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException e) {
            throw new IdTokenException("Failed to verification.", e.getMessage());
        }
    }

    private static boolean verifyAuthorizationCode(String authorizationCode, IdToken parseToken) throws IdTokenException {
        String cHash = parseToken.getCHash();
        // Same rule as the at_hash check, applied to c_hash and the authorization code.
        if (cHash == null || cHash.isEmpty() || !createHalfHash(authorizationCode).startsWith(cHash)) {
            AppLogger.error(logTag, "Not match Authorization Code.");
            return false;
        }
        return true;
    }

    private static String[] splitIdToken(String idToken) throws IdTokenException {
        // Same limit-0 split as in IdToken: trailing empty parts are dropped before the count is
        // checked.
        String[] idTokens = idToken.split("\\.", 0);
        if (idTokens.length != 3) {
            throw new IdTokenException("Invalid ID Token.", "");
        }
        return idTokens;
    }
}
