/*
 * Fetches a JSON map from key ID to PEM-encoded public key from the auth host's public-keys
 * endpoint, then turns one entry into an RSA PublicKey. fetchPublicKeys must run first: it stores
 * the raw body and the server date reported by the HTTP client. getPublicKey parses that stored
 * body again on every call. getExpiration returns that server date, which the verifier uses as its
 * clock.
 */
package jp.co.weltalin.yconnect.core.oidc;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.api.ApiClientException;
import jp.co.weltalin.yconnect.core.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicKeyClient {

    /**
     * Stays null until fetchPublicKeys returns normally.
     */
    private String responseBody; // {"<kid>":"<PublicKey>"}
    /**
     * Stays 0 until a fetch succeeds; a failed fetch throws before either field is assigned, so
     * both keep their previous values.
     */
    private long expiration = 0;

    /**
     * PublicKeyを取得する
     *
     * @throws ApiClientException API Request failed.
     */
    public void fetchPublicKeys() throws ApiClientException {
        HttpClient client = new HttpClient();
        try {
            client.get(YJLoginManager.getAuthHost() + "/yconnect/v2/public-keys", null, null);
        } catch (IOException e) {
            // I/O failures are rewrapped so callers handle one exception type; only the message is
            // carried over, not the cause.
            throw new ApiClientException("Failed Request.", e.getMessage());
        }

        // Any status other than exactly 200, including other 2xx codes, counts as failure.
        if (client.getStatusCode() != 200) {
            throw new ApiClientException("Failed Request.", "Failed to request Public Key.");
        }
        responseBody = client.getBody();
        expiration = client.getServerDate();
    }

    /**
     * PublicKeyレスポンスのサーバー日時を取得する
     *
     * @return サーバー日時
     */
    public long getExpiration() {
        return expiration;
    }

    /**
     * PublicKeyを取得する
     *
     * @param kid Public Key Identifier
     * @return PublicKey null:Data is not contained.
     * @throws PublicKeysException Failed Public Key format.
     */
    public PublicKey getPublicKey(String kid) throws PublicKeysException {
        try {
            JSONObject response = new JSONObject(responseBody);
            // A kid missing from the map gives null rather than an exception, so callers must
            // check for null.
            if (!response.has(kid)) {
                return null;
            }
            String publicKey = response.optString(kid);

            // Removes the PEM header and footer together with their adjoining line breaks, leaving
            // the Base64 body.
            String publicKeyPEM = publicKey.replace("-----BEGIN PUBLIC KEY-----\n", "").replace("\n-----END PUBLIC KEY-----", "");
            KeyFactory kf = KeyFactory.getInstance("RSA");
            byte[] byteKey = Base64.decode(publicKeyPEM, Base64.DEFAULT);
            X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(byteKey);

            // The decoded bytes must be an X.509 SubjectPublicKeyInfo for an RSA key; otherwise
            // the InvalidKeySpecException becomes a PublicKeysException.
            return kf.generatePublic(X509publicKey);
        } catch (NoSuchAlgorithmException | JSONException | InvalidKeySpecException e) {
            throw new PublicKeysException("Invalid PublicKey", e.getMessage());
        }
    }

}
