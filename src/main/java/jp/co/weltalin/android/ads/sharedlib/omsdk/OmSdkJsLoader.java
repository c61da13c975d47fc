/*
 * Fetches the OM SDK JavaScript library over HTTP and caches its text, source URL, Last-Modified
 * and Expires values in one private SharedPreferences file. fetchJs serves the cached text without
 * a request when it came from the same URL and its Expires time is still ahead. Otherwise it sends
 * a request, made conditional with If-Modified-Since when both a cached copy and its Last-Modified
 * value exist. A 200 replaces the stored text and headers, a 304 only refreshes Expires, and any
 * other outcome falls back to the cached text; loadJs wraps fetchJs and keeps its result for
 * getJsContent.
 */
package jp.co.weltalin.android.ads.sharedlib.omsdk;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.weltalin.android.ads.sharedlib.network.RequestHeaders;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.http.HttpRequester;
import jp.co.weltalin.android.ads.sharedlib.util.http.HttpResponse;

public class OmSdkJsLoader {

    private Context context;
    private String jsContent;

    public OmSdkJsLoader(Context context) {
        this.context = context;
        SharedPrefsHelper.getPrefs(context, "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history");
    }

    /**
     * Stores whatever fetchJs returns, which can be older cached text after a failed request, and
     * reports success only when that text is non-empty.
     */
    public boolean loadJs(String url) {
        jsContent = OmSdkJsLoader.fetchJs(context, url);
        return !TextUtils.isEmpty(jsContent);
    }

    public String getJsContent() {
        return jsContent;
    }

    /**
     * fetch omsdk js
     *
     * @param context      context
     * @param url        url of js
     *
     */
    public synchronized static String fetchJs(Context context, String url) {
        String jsCache = OmSdkJsLoader.getSavedJs(context);
        String jsUrlInPref;

        jsUrlInPref = OmSdkJsLoader.getSavedJsUrl(context);
        // The network is skipped only when the saved URL matches this one, the saved Expires is in
        // the future and the cached text is non-empty; a different URL always triggers a request,
        // however fresh the cache is.
        if (jsUrlInPref != null && jsUrlInPref.equals(url)
                && Boolean.TRUE.equals(OmSdkJsLoader.isCacheValid(context)) && !TextUtils.isEmpty(jsCache)) {
            Logger.logDebug("The OM SDK JS in Preference is still valid,keep using it.");
            return jsCache;
        }

        Map<String, String> requestHeaders = OmSdkJsLoader.buildRequestHeaders(url);
        String savedLastModified = OmSdkJsLoader.getSavedLastModified(context);
        // If-Modified-Since is sent only when cached text exists, because a 304 reply carries no
        // body and the cached copy is what gets returned.
        if (!TextUtils.isEmpty(savedLastModified) && !TextUtils.isEmpty(jsCache)) {
            requestHeaders.put("If-Modified-Since", savedLastModified);
        }
        HttpResponse response = HttpRequester.request(context, 1, url, requestHeaders);
        if (response != null && response.getResponseCode() == 200) {
            Logger.logDebug("JsLibrary request response is 200.");
            // An empty body is still returned to the caller, but saveJs does not store it, so the
            // earlier cached text stays in preferences.
            jsCache = response.getBody();
            OmSdkJsLoader.saveJs(context, jsCache);
            Map<String, String> responseHeaders = response.getHeaders();
            // A missing header leaves the earlier stored value in place, because the save helpers
            // ignore null input.
            OmSdkJsLoader.saveLastModified(context, responseHeaders.get("Last-Modified"));
            OmSdkJsLoader.saveExpires(context, responseHeaders.get("Expires"));
        } else if (response != null && response.getResponseCode() == 304) {
            Logger.logDebug("JsLibrary request response is 304.");
            // A 304 keeps the cached text and only extends its lifetime with the new Expires
            // value.
            OmSdkJsLoader.saveExpires(context, response.getHeaders().get("Expires"));
        }
        // The URL is recorded whatever the outcome, even for a null response, so the next call
        // compares against it.
        OmSdkJsLoader.saveJsUrl(context, url);
        return jsCache;
    }

    /**
     * Skips only null; an empty header value is stored as is.
     */
    private static void saveLastModified(Context context, String lastModified) {
        if (lastModified == null) {
            return;
        }
        SharedPrefsHelper.putString(SharedPrefsHelper.getPrefs(context, "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history"), "om_sdk_last_modified", lastModified);
    }

    private static String getSavedLastModified(Context context) {
        return SharedPrefsHelper.getString(SharedPrefsHelper.getPrefs(context, "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history"), "om_sdk_last_modified");
    }

    private static Map<String, String> buildRequestHeaders(String url) {
        // The header map is built for this URL with a fixed client name and version, and fetchJs
        // then adds to it.
        Map<String, String> headers = new RequestHeaders(url, "YJAdSharedlib-ANDROID", "4.8.0").getHeaders();
        return headers;
    }

    private static void saveExpires(Context context, String expires) {
        if (TextUtils.isEmpty(expires)) {
            return;
        }
        SharedPrefsHelper.putString(SharedPrefsHelper.getPrefs(context, "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history"), "om_sdk_expires", expires);
    }

    private static void saveJs(Context context, String jsContent) {
        if (TextUtils.isEmpty(jsContent)) {
            return;
        }
        SharedPrefsHelper.putString(SharedPrefsHelper.getPrefs(context, "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history"), "om_sdk_js", jsContent);
    }

    private static void saveJsUrl(Context context, String jsUrl) {
        if (TextUtils.isEmpty(jsUrl)) {
            return;
        }
        SharedPrefsHelper.putString(SharedPrefsHelper.getPrefs(context, "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history"), "om_sdk_js_url", jsUrl);
    }

    private static String getSavedExpires(Context context) {
        return SharedPrefsHelper.getString(SharedPrefsHelper.getPrefs(context, "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history"), "om_sdk_expires");
    }

    private static String getSavedJsUrl(Context context) {
        return SharedPrefsHelper.getString(SharedPrefsHelper.getPrefs(context, "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history"), "om_sdk_js_url");
    }

    private static String getSavedJs(Context context) {
        return SharedPrefsHelper.getString(SharedPrefsHelper.getPrefs(context, "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history"), "om_sdk_js");
    }

    private static Boolean isCacheValid(Context context) {
        String expires = OmSdkJsLoader.getSavedExpires(context);
        // An Expires value without "GMT" counts as expired before any parsing, which forces a new
        // request.
        if (TextUtils.isEmpty(expires) || !expires.contains("GMT")) {
            return false;
        }
        // Formatting and then reparsing the current time drops its milliseconds, so both sides
        // compare at whole-second precision; 10:15:30.900 becomes 10:15:30.000, which is before an
        // Expires of 10:15:31.
        Date now = OmSdkJsLoader.parseRfc1123Date(OmSdkJsLoader.formatRfc1123Date(new Date()));
        Date expire = OmSdkJsLoader.parseRfc1123Date(expires);
        if (expire == null || now == null) {
            return false;
        }
        // Equal times count as expired because before() is strict.
        return now.before(expire);
    }

    private static String formatRfc1123Date(Date date) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat.format(date);
        } catch (AssertionError e) {
            Logger.logDebug("Failed to convert RFC1123ToDate due to a AssertionError.", e);
        } catch (Exception e) {
            Logger.logDebug("Failed to convert RFC1123ToDate due to a Exception.", e);
        }
        return null;
    }

    /**
     * Returns null on any failure, including a null input from formatRfc1123Date, and isCacheValid
     * then treats the cache as expired.
     */
    private static Date parseRfc1123Date(String rfc1123Date) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            dateFormat.setCalendar(new GregorianCalendar());
            return dateFormat.parse(rfc1123Date);
        } catch (AssertionError e) {
            Logger.logDebug("Failed to convert RFC1123ToDate due to a AssertionError.", e);
        } catch (ParseException e) {
            Logger.logDebug("Failed to convert RFC1123ToDate due to a ParseException.", e);
        } catch (Exception e) {
            Logger.logDebug("Failed to convert RFC1123ToDate due to a Exception.", e);
        }
        return null;
    }
}
