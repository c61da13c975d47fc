/*
 * Exchanges an authorization code for tokens at the token endpoint. It posts a form with grant
 * type, code, redirect URI, client ID and an optional code verifier, and posts again through the
 * inherited retry logic when the server answers 500 or 503. The final JSON response is then
 * checked and turned into an OAuthToken stored in the inherited result. Every failure surfaces as
 * RefreshTokenException: network_error for I/O problems, system_error for a non-JSON body, and the
 * status rules of checkHttpStatus otherwise.
 */
package jp.co.weltalin.yconnect.core.oauth2;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;
import jp.co.weltalin.yconnect.signature.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 認可コードからアクセストークンを取得するためのリクエストクラス。
 *
 */
public class AuthorizationCodeTokenRequest extends TokenRequest {

    // ===========================================================================================
    // Constant
    // ===========================================================================================

    private static final String TAG = "g";

    // ===========================================================================================
    // Field
    // ===========================================================================================

    private String code;
    private String redirectUri;
    private String codeVerifier;

    // ===========================================================================================
    // Constructor
    // ===========================================================================================

    /**
     * AuthorizationCodeTokenRequest クラス
     *
     * @param context        Context
     * @param endpoint       エンドポイントURL
     * @param code           認可コード
     * @param redirectUri    リダイレクトURI
     * @param clientId       クライアントID
     * @param codeVerifier   Client 側が生成した検証鍵
     */
    public AuthorizationCodeTokenRequest(
            final Context context,
            final String endpoint,
            final String code,
            final String redirectUri,
            final String clientId,
            final String codeVerifier
    ) {

        super(context, endpoint, clientId);

        this.code = code;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
    }

    // ===========================================================================================
    // Method
    // ===========================================================================================

    /**
     * Execute the token request.
     *
     * @throws RefreshTokenException トークン取得エラー
     */
    public void execute() throws RefreshTokenException {
        final HttpParameters params = new HttpParameters();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("redirect_uri", redirectUri);
        params.put("client_id", clientId);

        // Only a non-empty verifier is sent, so null and "" both leave the parameter out.
        if (!TextUtils.isEmpty(codeVerifier)) {
            params.put("code_verifier", codeVerifier);
        }

        final HttpHeaders headers = new HttpHeaders();
        headers.put("X-Yahoo-YConnect-Client-ID", clientId);
        try {
            // Any IOException, timeouts included, becomes network_error, and the original
            // exception is not attached.
            httpClient.postForm(endpoint, params, headers);
        } catch (final IOException e) {
            throw new RefreshTokenException(
                    "network_error",
                    "Network error has occurred."
            );
        }

        // After the retry path, httpClient holds the response of the last attempt; if the retries
        // run out, a network_error RefreshTokenException is thrown from here.
        if (isServerUnavailable()) {
            executeWithRetry(params, headers);
        }

        AppLogger.debug(TAG, httpClient.getResponseHeaders().toString());
        AppLogger.debug(TAG, httpClient.getBody());

        // The body is read only after any retries, so it is the final attempt's response.
        final String responseBody = httpClient.getBody();
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseBody);
        } catch (final JSONException e) {
            throw new RefreshTokenException(
                    "system_error",
                    "Response body is not JSON format."
            );
        }

        // Runs before the token fields are read so that an error response throws with the server's
        // error rather than failing later while parsing.
        checkHttpStatus(httpClient.getStatusCode(), jsonObject);

        // アクセストークン
        final String accessToken = jsonObject.optString("access_token");
        // アクセストークンの有効期限
        final String expiresIn = jsonObject.optString("expires_in");
        // optString gives "3600" for both a numeric and a string 3600, which parses to 3600; a
        // missing expires_in gives "", and parseLong then throws an unchecked
        // NumberFormatException.
        final long expiresIn2 = Long.parseLong(expiresIn);
        // リフレッシュトークン
        final String refreshToken = jsonObject.optString("refresh_token");
        // A missing access or refresh token becomes "" instead of null.
        this.result = new OAuthToken(accessToken, expiresIn2, refreshToken);

        // IDトークン
        jsonObject.optString("id_token");
    }

}
