/*
 * Fetches the remote configuration with a GET that carries client_id. It checks for HTTP 200 and
 * parses the JSON body into a RemoteConfiguration, using default values for missing fields. Call
 * fetch before getResult. fetch throws RemoteConfigurationException on a network failure, any
 * other status, or a body that is not JSON.
 */
package jp.co.weltalin.yconnect.sso.api.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpParameters;

/**
 * リモート設定の取得
 * {"timeout_millis":n,"retry":{"delay_millis":n,"max_retries":n,"backoff_multiplier":x}}
 */
public class RemoteConfigurationRequest {

    private final String endpoint;
    private final String clientId;
    private RemoteConfiguration result;

    public RemoteConfigurationRequest(String endpoint, String clientId) {
        this.endpoint = endpoint;
        this.clientId = clientId;
    }

    public void fetch() throws RemoteConfigurationException {
        HttpClient client = new HttpClient();
        HttpParameters params = new HttpParameters();
        params.put("client_id", clientId);
        try {
            client.get(endpoint, params, null);
        } catch (IOException | RuntimeException e) {
            throw new RemoteConfigurationException("Network error has occurred.");
        }
        // Any status other than 200, including other 2xx codes, is treated as an error.
        if (client.getStatusCode() != 200) {
            throw new RemoteConfigurationException("Unexpected HTTP status: " + client.getStatusCode());
        }
        RemoteConfiguration defaults = new RemoteConfiguration();
        try {
            JSONObject json = new JSONObject(client.getBody());
            // A missing retry object keeps all the default retry settings.
            JSONObject retry = json.optJSONObject("retry");
            RemoteConfigurationSettings settings = defaults.getRetrySettings();
            if (retry != null) {
                // Each missing retry field falls back on its own: a retry object holding only
                // max_retries 5 gives a delay of 1000, 5 retries and a multiplier of 2.0.
                settings = new RemoteConfigurationSettings(
                        retry.optInt("delay_millis", settings.getDelayMillis()),
                        retry.optInt("max_retries", settings.getMaxRetries()),
                        retry.optDouble("backoff_multiplier", settings.getBackoffMultiplier()));
            }
            // A missing timeout_millis falls back to 30000.
            result = new RemoteConfiguration(json.optInt("timeout_millis", defaults.getTimeoutMillis()), settings);
        } catch (JSONException e) {
            throw new RemoteConfigurationException("Response body is not JSON format.");
        }
    }

    /**
     * Null until fetch has completed without throwing.
     */
    public RemoteConfiguration getResult() {
        return result;
    }
}
