/*
 * Shared base for token endpoint requests. It holds the endpoint, the client ID, one HttpClient
 * whose fields carry the latest response, and the result. Subclasses post through httpClient, test
 * isServerUnavailable, fall back to executeWithRetry when it is true, and then call
 * checkHttpStatus on the final response. The retry path fetches remote configuration each time it
 * runs, uses defaults when that fetch fails, and reuses the same httpClient, so afterwards its
 * fields describe the last attempt only.
 */
package jp.co.weltalin.yconnect.core.oauth2;

import android.content.Context;

import java.io.IOException;

import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;
import jp.co.weltalin.yconnect.core.http.RetryingCall;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.sso.api.remoteconfiguration.RemoteConfiguration;
import jp.co.weltalin.yconnect.sso.api.remoteconfiguration.RemoteConfigurationException;
import jp.co.weltalin.yconnect.sso.api.remoteconfiguration.RemoteConfigurationRequest;
import jp.co.weltalin.yconnect.sso.api.remoteconfiguration.RemoteConfigurationSettings;

import org.json.JSONObject;

public abstract class TokenRequest {

    // ===========================================================================================
    // Constant
    // ===========================================================================================

    private static final String TAG = "a";

    // ===========================================================================================
    // Field
    // ===========================================================================================

    protected String endpoint;
    protected String clientId;

    /**
     * Created once per request object and reused by the first post and by every retry, so its
     * timeout and result fields carry over between attempts.
     */
    protected HttpClient httpClient;

    protected OAuthToken result;

    // ===========================================================================================
    // Constructor
    // ===========================================================================================

    TokenRequest(final Context context,
                 final String endpoint,
                 final String clientId) {

        this.endpoint = endpoint;
        this.clientId = clientId;

        this.httpClient = new HttpClient();
    }

    // ===========================================================================================
    // Method
    // ===========================================================================================

    /**
     * OAuthToken を取得します。
     *
     * @return OAuthToken
     * @see OAuthToken
     */
    public OAuthToken getResult() {
        return this.result;
    }

    /**
     * Only 500 and 503 count; before any response the status is 0, which gives false.
     */
    protected boolean isServerUnavailable() {
        return this.httpClient.getStatusCode() == 500
            || this.httpClient.getStatusCode() == 503
        ;
    }

    /**
     * 200 passes; 400 and above throw with the server's error; every other status, such as 201,
     * 302 or 0, throws system_error.
     */
    protected void checkHttpStatus(final int statusCode, final JSONObject body)
            throws RefreshTokenException {

        if (statusCode == 200) {

        } else if (statusCode >= 400) {
            String error = body.optString("error");
            if (error != null) {
                String errorDescription = body.optString("error_description");
                String errorCode = body.optString("error_code");
                AppLogger.error(TAG, error + " / " + errorDescription + " / " + errorCode);
                // Built with the two-argument constructor, so errorCode stays "" and
                // needsReauthentication depends on the error string alone; the error code only
                // reaches the log.
                throw new RefreshTokenException(error, errorDescription);
            } else {
                AppLogger.error(TAG, "Server response dose not have 'error' key.");
                throw new RefreshTokenException(
                    "system_error",
                    "Server response dose not have 'error' key."
                );
            }

        } else {
            AppLogger.error(TAG, "An unexpected HTTP status was returned.");
            throw new RefreshTokenException(
                    "system_error",
                    "An unexpected HTTP status was returned."
            );
        }
    }

    protected void executeWithRetry(HttpParameters params, HttpHeaders headers) throws RefreshTokenException {
        RemoteConfiguration config = fetchRemoteConfiguration(clientId);
        // Sets the timeout on the shared client for good, so later requests on this object also
        // use the remote timeout.
        httpClient.setTimeoutMillis(config.getTimeoutMillis());

        RemoteConfigurationSettings settings = config.getRetrySettings();
        RetryingCall.RetryBuilder builder = new RetryingCall.RetryBuilder();
        // The first post has already happened outside, so at most maxRetries further posts follow;
        // with maxRetries 0, RetryingCall throws at once and this method reports network_error
        // without posting again.
        RetryingCall retryingCall = builder
                .setDelayMillis(settings.getDelayMillis())
                .setMaxRetries(settings.getMaxRetries())
                .setBackoffMultiplier(settings.getBackoffMultiplier())
                .setRetryCondition(new RetryingCall.RetryCondition() {
                    @Override
                    public boolean shouldRetry() {
                        // Reads the status left by the most recent postForm, so retrying continues
                        // only while the server keeps answering 500 or 503.
                        return isServerUnavailable();
                    }
                })
                .build();
        try {
            retryingCall.execute(new RetryingCall.RetryAction() {
                @Override
                public void call() throws IOException {
                    // Each attempt posts the same params and headers again.
                    httpClient.postForm(
                            endpoint,
                            params,
                            headers
                    );
                }
            });
        } catch (IOException e) {
            // Exhausted retries and I/O failures both become network_error, and the original
            // exception is not attached.
            throw new RefreshTokenException(
                    "network_error",
                    "Network error has occurred."
            );
        }
    }

    /**
     * Takes the configuration URL from the system property yconnect.config.url, falling back to a
     * built-in default. A RemoteConfigurationException yields a default RemoteConfiguration, while
     * unchecked exceptions still propagate.
     */
    protected RemoteConfiguration fetchRemoteConfiguration(final String clientId) {
        final RemoteConfigurationRequest remoteConfigurationRequest =
                new RemoteConfigurationRequest(System.getProperty("yconnect.config.url", "https://auth.example/yconnect/v2/remote-configuration"),
                        clientId);
        RemoteConfiguration config ;
        try {
            remoteConfigurationRequest.fetch();
            config = remoteConfigurationRequest.getResult();
        } catch (RemoteConfigurationException e) {
            // リモートコンフィグが取得できなければデフォルトコンフィグにする。
            AppLogger.debug(TAG, "returned default config.");
            config = new RemoteConfiguration();
        }
        return config;
    }

}
