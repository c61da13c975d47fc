/*
 * Performs the two HTTP steps of slogin for one fixed set of request values. requestRedirect posts
 * a form to the endpoint chosen by version and returns the Location header. isErrorLocation and
 * extractCode classify that location and pull out its code. fetchCookies then GETs the location
 * with a Cookie header and returns the cookies it sets, so SloginTask calls requestRedirect before
 * the other methods.
 */
package jp.co.weltalin.yconnect.sso.loader.slogin;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

/**
 * Sends requests to the slogin endpoint.
 */
public class SloginRequest {

    private static final String TAG = "f";

    private String idToken;

    private String snonce;

    private String loginType;

    private String redirectUri;

    private String clientId;

    private String sdk;

    private SSOLoginTypeDetail loginTypeDetail;

    /**
     * Version read from the ID token. Only 1 selects the v1 endpoint; any other value, including
     * 0, selects v2.
     */
    private int version;


    public SloginRequest(
            String idToken,
            String snonce,
            String loginType,
            String redirectUri,
            String clientId,
            String sdk,
            SSOLoginTypeDetail loginTypeDetail,
            int version
    ) {
        this.idToken = idToken;
        this.snonce = snonce;
        this.loginType = loginType;
        this.redirectUri = redirectUri;
        this.clientId = clientId;
        this.sdk = sdk;
        this.loginTypeDetail = loginTypeDetail;
        this.version = version;
    }

    private String getEndpointUrl() {
        if (version != 1) {
            return YJLoginManager.getAuthHost() + "/yconnect/v2/slogin";
        } else {
            return YJLoginManager.getAuthHost() + "/yconnect/v1/slogin";
        }
    }

    public String requestRedirect() throws IOException {
        HttpClient client = new HttpClient();
        client.postForm(
                this.getEndpointUrl(),
                this.buildParams(),
                null
        );

        // Only the Location header of the response is used; the body is not read.
        String location = client.getResponseHeaders().get("Location");

        return location;
    }

    /**
     * Counts as an error when the location is null or empty, starts with the auth host's v1 error
     * path, or starts with the relative v2 error path. Every other location is treated as the
     * redirect to follow.
     */
    public boolean isErrorLocation(String location) {
        if (TextUtils.isEmpty(location) ||
                location.startsWith(YJLoginManager.getAuthHost() + "/yconnect/v1/slogin_error") ||
                location.startsWith("/yconnect/v2/slogin/error")
                ) {
            return true;
        }

        return false;
    };

    private HttpParameters buildParams() {
        HttpParameters params = new HttpParameters();
        params.put("token", this.idToken);
        params.put("snonce", this.snonce);
        params.put("login_type", this.loginType);
        params.put("client_id", this.clientId);
        // A fixed "a" is appended to the SDK string, so "2" is sent as "2a".
        params.put("sdk", this.sdk + "a");
        // loginTypeDetail must be non-null, since getValue is called unconditionally.
        params.put("login_type_detail", this.loginTypeDetail.getValue());
        // A null or empty redirect URI leaves the redirect_uri parameter out entirely instead of
        // sending it empty.
        if (!TextUtils.isEmpty(this.redirectUri)) {
            params.put("redirect_uri", this.redirectUri);
        }
        return params;
    }

    /**
     * Follows the slogin redirect and returns the received cookies.
     *
     * @param redirectUrl redirect location returned by slogin
     * @param cookie      cookie header to send
     * @throws IOException on communication failure
     */
    public List<String> fetchCookies(String redirectUrl, String cookie) throws IOException {

        HttpClient client = new HttpClient();
        HttpHeaders headers = new HttpHeaders();
        // The cookie value is the string SloginTask read from the cookie store when it was built.
        headers.setCookie(cookie);

        client.get(
                redirectUrl,
                (HttpParameters) null,
                headers
        );

        List<String> cookieList = client.getCookies();

        return cookieList;
    }

    /**
     * Logs the error and returns the error code from the location.
     */
    public String extractCode(String location) {
        String code;
        if (TextUtils.isEmpty(location)) {
            AppLogger.error(TAG, "error=server_error error_description=server_error.");
            return null;
        }

        // Reads the "code" query parameter. A location without one yields a null code, which is
        // still looked up, logged and returned.
        code = Uri.parse(location).getQueryParameter("code");
        String errorCode = SloginErrorCodes.getError(code);
        String desc = SloginErrorCodes.getErrorDescription(code);
        AppLogger.error(TAG, "error=" + errorCode + " error_description=" + desc);
        return code;
    }

}
