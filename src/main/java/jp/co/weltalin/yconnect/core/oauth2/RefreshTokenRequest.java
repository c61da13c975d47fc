/*
 * Trades a refresh token for new tokens. It posts grant type, refresh token and client ID, and
 * posts again via the inherited retry logic when the server answers 500 or 503. It then records
 * the server date, checks the status and parses the JSON into an OAuthToken. execute stores that
 * token in this class's own result field, which hides the inherited one, and getResult is
 * overridden to return it. Failures surface as RefreshTokenException in the same way as in the
 * other token requests.
 */
package jp.co.weltalin.yconnect.core.oauth2;

import android.content.Context;

import java.io.IOException;

import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;
import jp.co.weltalin.yconnect.signature.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * リフレッシュトークンの取得をする。
 *
 */
public class RefreshTokenRequest extends TokenRequest {

    // ===========================================================================================
    // Constant
    // ===========================================================================================

    private static final String TAG = "f";

    // ===========================================================================================
    // Field
    // ===========================================================================================

    private String refreshToken;
    private OAuthToken result;
    /**
     * Seconds since the epoch from the token response's Date header; 0 until a response with a
     * nonzero date has been read.
     */
    private long serverDate;

    // ===========================================================================================
    // Constructor
    // ===========================================================================================

    /**
     * RefreshTokenクラス
     *
     * @param refreshToken リフレッシュトークン
     */
    public RefreshTokenRequest(
            final Context context,
            final String endpoint,
            final String refreshToken,
            final String clientId
    ) {

        super(context, endpoint, clientId);

        this.refreshToken = refreshToken;
    }

    // ===========================================================================================
    // Method
    // ===========================================================================================

    @Override
    public OAuthToken getResult() {
        // Null until execute has completed without throwing.
        return result;
    }

    /**
     * Execute the token request.
     *
     * @throws RefreshTokenException トークン取得エラー
     */
    public void execute() throws RefreshTokenException {
        final HttpParameters params = new HttpParameters();

        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("client_id", clientId);

        final HttpHeaders headers = new HttpHeaders();
        headers.put("X-Yahoo-YConnect-Client-ID", clientId);
        try {
            // Any IOException becomes network_error, and the original exception is not attached.
            httpClient.postForm(endpoint, params, headers);
        } catch (final IOException e) {
            throw new RefreshTokenException(
                "network_error",
                "Network error has occurred."
            );
        }

        // After retrying, httpClient reflects only the last attempt.
        if (isServerUnavailable()) {
            executeWithRetry(params, headers);
        }

        // A value of 0 means no date was read, so the previous value is kept in that case.
        if (0L != httpClient.getServerDate()) {
            serverDate = httpClient.getServerDate();
        }

        AppLogger.debug(TAG, httpClient.getResponseHeaders().toString());
        AppLogger.debug(TAG, httpClient.getBody());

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

        // Runs before the token fields are read so that error responses throw with the server's
        // error.
        checkHttpStatus(httpClient.getStatusCode(), jsonObject);

        final String accessToken = jsonObject.optString("access_token");
        // long型 有効期限
        final String expiresIn = jsonObject.optString("expires_in");
        // A missing expires_in gives "", and parseLong then throws an unchecked
        // NumberFormatException; "3600" gives 3600.
        final long expiresIn2 = Long.parseLong(expiresIn);
        final String refreshToken = jsonObject.optString("refresh_token");
        result = new OAuthToken(accessToken, expiresIn2, refreshToken);
    }

    public long getServerDate(){
        return serverDate;
    }

}
