/*
 * Background loader that performs slogin and stores the session cookies that come back. Each start
 * forces a new load. loadInBackground posts through SloginRequest and returns an error code (or
 * null) if the location is an error location. Otherwise it follows the redirect with the cookie
 * string read at construction and writes the received cookies through CookieUtil. The result
 * string is what SloginCallbacks compares with "success".
 */
package jp.co.weltalin.yconnect.sso.loader.slogin;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.ConvertUtils;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

@SuppressLint("SetJavaScriptEnabled")
public class SloginTask extends AsyncTaskLoader<String> {

    private static final String TAG = "d";

    private Context context;

    private String idToken;

    private String snonce;

    private String loginType;

    private String redirectUri;

    private String clientId;

    private String sdk;

    private SSOLoginTypeDetail loginTypeDetail;

    private int version;

    /**
     * Cookie string read from CookieUtil at construction, sent as the Cookie header when following
     * the redirect.
     */
    private String deviceId;

    public SloginTask(Context context, String idToken, String snonce, String loginType, String redirectUri, String clientId, String sdk, SSOLoginTypeDetail loginTypeDetail, int version) {
        super(context);
        this.context = context;
        this.idToken = idToken;
        this.snonce = snonce;
        this.loginType = loginType;
        this.redirectUri = redirectUri;
        this.clientId = clientId;
        this.sdk = sdk;
        this.loginTypeDetail = loginTypeDetail;
        this.version = version;
        this.deviceId = CookieUtil.getCookies(context);
    }

    @Override
    protected void onStartLoading() {
        // Forces a load each time the loader starts, so the network calls run again instead of
        // reusing an earlier result.
        forceLoad();
    }

    /**
     * Requests slogin, follows the redirect and stores the returned cookies.
     */
    @Override
    public String loadInBackground() {

        AppLogger.debug(TAG, "Request slogin and reLogin.");

        // 1: Access slogin endpoint
        SloginRequest sloginRequest = new SloginRequest(idToken, snonce, loginType, redirectUri, clientId, sdk, loginTypeDetail, version);
        String location = null;
        try {
            // An IOException leaves location null, and isErrorLocation then routes it to the error
            // path, which returns null.
            location = sloginRequest.requestRedirect();
        } catch (IOException e) {
            // no-op: if error occurs, the location is null.
        }

        // An empty or error location returns the error code
        if (sloginRequest.isErrorLocation(location)) {
            // Returns the code from the location or null; in both cases SloginCallbacks reports
            // onError.
            String errorCode = sloginRequest.extractCode(location);
            return errorCode;
        }

        // 2: Follow redirect and store cookies
        List<String> cookies = null;
        try {
            cookies = sloginRequest.fetchCookies(location, this.deviceId);
        } catch (IOException e) {
            return null;
        }

        // A redirect response without cookies counts as failure and returns null without writing
        // to the cookie store.
        if (ConvertUtils.isNullOrEmpty(cookies)) {
            return null;
        }

        // 3: Store cookie in cookie store
        CookieUtil.setCookies(context, cookies);
        // This literal must equal the string SloginCallbacks checks for success.
        return "success";
    }
}
