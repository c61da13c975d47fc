package jp.co.weltalin.android.ads.sharedlib.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.ads.sharedlib.response.StringPair;
import jp.co.weltalin.android.ads.sharedlib.response.ValueHolder;
import jp.co.weltalin.android.ads.sharedlib.util.AdvertisingIdUtil;
import jp.co.weltalin.android.ads.sharedlib.util.YahooUrlChecker;
import jp.co.weltalin.android.ads.sharedlib.util.UserAgent;

/**
 * <p>
 * This class holds request headers, including cookies and user agent.
 * The headers stored will be attached to outgoing requests.
 * </p>
 */
public class RequestHeaders {
    /**
     * Consumed Cookie B
     */
    private ValueHolder session = null;
    /**
     * Consumed Cookie A
     */
    private String clientId = null;
    /**
     * Consumed Cookie T & Y
     */
    private StringPair ageInfo = null;

    /**
     * Cookie enabled or not
     */
    private boolean cookieEnabled = false;

    /**
     * Consumed User Agent
     */
    private String userAgent = null;

    /**
     * RequestHeaders constructor. Once constructed the class will have cookie enable and user agent ready for future web requests
     *
     * @param url     Cookies are enabled only if this url passes the domain check.
     * @param appName Application Name will be used to set user-agent header.
     * @param appVer  Application Version will be used to set user-agent header.
     */
    public RequestHeaders(String url, String appName, String appVer) {
        // This is fixed at construction. Later cookie updates never enable cookies for a url that
        // failed the domain check.
        cookieEnabled = isBlank(url);
        if (appName != null && appVer != null) {
            userAgent = UserAgent.getUserAgent(appVer, appName);
        }
    }

    /**
     * Entries always come in the order B, A, Y, T, each followed by "; ", so the result keeps a
     * trailing separator, as in "B=x; A=y; ". With nothing set, the result is an empty string.
     */
    private String buildCookieHeader() {
        StringBuilder sb = new StringBuilder();

        // Cookie: B=%STRB%; A=%STRA%; Y=%STRY%; T=%STRT%
        if (this.session != null && this.session.getValue() != null) {
            appendCookieB(sb, this.session.getValue());
        }

        if (this.clientId != null) {
            appendCookieA(sb, this.clientId);
        }

        if (this.ageInfo != null) {
            if (this.ageInfo.getFirst() != null) {
                appendCookieY(sb, this.ageInfo.getFirst());
            }

            if (this.ageInfo.getSecond() != null) {
                appendCookieT(sb, this.ageInfo.getSecond());
            }
        }

        return sb.toString();
    }

    private StringBuilder appendCookieB(StringBuilder sb, String str) {
        return this.appendCookieEntry(sb, "B", str);
    }

    private StringBuilder appendCookieA(StringBuilder sb, String str) {
        return this.appendCookieEntry(sb, "A", str);
    }

    private StringBuilder appendCookieY(StringBuilder sb, String str) {
        return this.appendCookieEntry(sb, "Y", str);
    }

    private StringBuilder appendCookieT(StringBuilder sb, String str) {
        return this.appendCookieEntry(sb, "T", str);
    }

    /**
     * Values are appended as given, with no escaping.
     */
    private StringBuilder appendCookieEntry(StringBuilder sb, String name, String data) {
        if (sb == null) {
            return null;
        }

        sb.append(name);
        sb.append("=");
        sb.append(data);
        sb.append("; ");
        return sb;
    }

    /**
     * Update the headers storage with cookie values. Null values are ignored.
     *
     * @param session       The cookie B value
     * @param clientId      The cookie A value
     * @param ageY          The cookie Y value
     * @param ageT          The cookie T value
     */
    public void updateFromStrings(String session, String clientId, String ageY, String ageT) {
        // A null argument keeps the earlier value, so no field can be cleared through this method.
        if (session != null)
            this.session = new ValueHolder(session);

        if (clientId != null)
            this.clientId = clientId;

        // Y and T are only replaced together. A call with just one of them leaves the stored pair
        // unchanged.
        if (ageY != null && ageT != null)
            ageInfo = new StringPair(ageY, ageT);
    }

    /**
     * Update the cookies storage. Null values are ignored.
     *
     * @param session       The cookie B value
     * @param clientId      The cookie A value
     * @param ageInfo       The cookie Y and T values as a pair
     */
    public void updateFromSession(ValueHolder session, String clientId, StringPair ageInfo) {
        // Holders are stored as passed, so later changes to them show up in the headers.
        if (session != null)
            this.session = session;

        if (clientId != null)
            this.clientId = clientId;

        if (ageInfo != null)
            this.ageInfo = ageInfo;
    }

    /**
     * <p>
     * Get all headers to be attached to one single web request. The headers includes cookies and user agent.
     * </p>
     *
     * @return header set
     */
    public Map<String, String> getHeaders() {
        // A new map is built on every call, so callers may modify it.
        Map<String, String> rtn = new HashMap<>();
        // A session holder whose value is null passes this check but adds nothing. An empty result
        // adds no Cookie header.
        if (cookieEnabled && (session != null || clientId != null || ageInfo != null)) {
            String cookie = this.buildCookieHeader();
            if (!(TextUtils.isEmpty(cookie))) {
                rtn.put("Cookie", cookie);
            }
        }

        // the user agent may be null
        if (!TextUtils.isEmpty(this.userAgent)) {
            rtn.put("User-Agent", userAgent);
        }

        return rtn;
    }

    /**
     * Headers of an ad request: the SDK's user agent, the access token of the eLookup when one
     * is set, and the advertising ID with its opt-out when one is given.
     *
     * @param context     Context
     * @param accessToken access token, or null for the plain lookup
     * @param sdkVersion  SDK version for the user agent
     * @param adInfo      advertising ID info, or null
     */
    public static HashMap<String, String> buildHeaders(Context context, String accessToken, String sdkVersion,
                                                       AdvertisingIdClient.Info adInfo) {
        HashMap<String, String> headers = new HashMap<>();
        String sdkUserAgent = UserAgent.getSdkUserAgent(sdkVersion);
        if (!TextUtils.isEmpty(sdkUserAgent)) {
            headers.put("User-Agent", sdkUserAgent);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        if (adInfo != null) {
            headers.put("X-Ysma-Ifa", AdvertisingIdUtil.getAdId(adInfo));
            headers.put("X-Ysma-Optout", String.valueOf(AdvertisingIdUtil.isOptOut(adInfo)));
        }
        return headers;
    }

    /**
     * Returns whether the url passes the cookie domain check.
     */
    private static boolean isBlank(String url) {
        return YahooUrlChecker.isYahooUrl(url);
    }
}
