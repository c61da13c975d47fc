/*
 * Requests a browser-sync token over HTTP. requestToken reads the stored ID token and snonce and
 * posts them as a form together with the caller's nonce. On status 200 it keeps the token field
 * for getToken. Every other outcome throws BsTokenClientException with a message naming the cause.
 */
package jp.co.weltalin.yconnect.sso.browsersync;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;
import jp.co.weltalin.yconnect.secret.TokenStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class BsTokenClient {

    private int responseCode;
    private String responseBody;
    private Context context;
    private String token;
    private String nonce;
    private HttpClient httpClient;

    BsTokenClient(Context context, String nonce) {
        this.context = context.getApplicationContext();
        // responseCode stays -1 and token stays null until a request completes, so getToken
        // returns null unless requestToken succeeded.
        this.responseCode = -1;
        this.responseBody = null;
        this.token = null;
        this.nonce = nonce;
        this.httpClient = new HttpClient();
    }

    String getToken() {
        return this.token;
    }

    public void requestToken() throws BsTokenClientException {
        HttpParameters hp = new HttpParameters();
        HttpHeaders hh = new HttpHeaders();

        YJLoginManager yjLoginManager = YJLoginManager.getInstance();
        TokenStorage tokenStorage = TokenStorage.getInstance();

        String idToken = yjLoginManager.getIdToken(context);
        String snonce = tokenStorage.getSnonce(context);

        // Both stored values must be present before any network call. An empty ID token means the
        // user is not logged in.
        if (TextUtils.isEmpty(idToken)) {
            throw new BsTokenClientException("Id Token is null. Please Login.");
        } else if (TextUtils.isEmpty(snonce)) {
            throw new BsTokenClientException("Snonce is null.");
        } else {
            hp.put("id_token", idToken);
            hp.put("nonce", nonce);
            hp.put("snonce", snonce);
        }

        // API 呼び出し
        try {
            // The endpoint comes from the yconnect.browsersync.url system property when it is set,
            // otherwise from the built-in default. No headers are added.
            httpClient.postForm(System.getProperty("yconnect.browsersync.url", "https://auth.login.example/browsersync/v1/token"),
                    hp, hh);
        } catch(IOException e) {
            throw new BsTokenClientException("Network IO Exception.");
        }

        this.responseCode = httpClient.getStatusCode();
        this.responseBody = httpClient.getBody();

        // 結果の処理
        if (this.responseCode == 200) {
            try {
                JSONObject result = new JSONObject(this.responseBody);
                this.token = result.getString("token");
            } catch (JSONException e) {
                throw new BsTokenClientException("JSON Format Error.");
            }
        } else if (this.responseCode >= 500) {
            throw new BsTokenClientException("Server Error.");
        } else if (this.responseCode >= 400) {
            try {
                JSONObject result = new JSONObject(this.responseBody);
                String errorCode = result.getJSONObject("error").getString("code");
                throw new BsTokenClientException("Status code error. error code is " + errorCode);
            } catch (JSONException e) {
                throw new BsTokenClientException("Client Error. JSON Format Error.");
            }
        } else {
            throw new BsTokenClientException("Unknown Error.");
        }
    }
}
