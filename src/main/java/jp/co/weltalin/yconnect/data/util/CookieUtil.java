package jp.co.weltalin.yconnect.data.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.util.List;

/**
 * Util class to operate Cookie.
 */
public final class CookieUtil {

    /**
     * Sets the given cookies on the yahoo.co.jp domain.
     * @param cookieList List of cookies.
     */
    public static void setCookies(Context context, List<String> cookieList) {
        // A null or empty list returns without touching the CookieManager and without flushing.
        if (cookieList == null || cookieList.size() == 0) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookieList) {
            // This is a plain substring check. For example, "Y=abc" becomes
            // "Y=abc;domain=.weltalin.co.jp", while any cookie already containing that text is left
            // as is.
            if (!cookie.contains("domain=.weltalin.co.jp")) {
                cookie += ";domain=.weltalin.co.jp";
            }
            // Every cookie is stored against the same URL; only the domain attribute added above
            // widens its scope.
            setCookie(context, cookieManager, "https://weltalin.co.jp", cookie);
        }

        flushCookies();
    }

    /**
     * CookieSyncManager.getInstance throws IllegalStateException until createInstance has been
     * called once, so the first call creates it; with a null context the result stays null.
     */
    public static CookieSyncManager getCookieSyncManager(Context context) {
        CookieSyncManager cookieSyncManager;
        try {
            cookieSyncManager = CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            if (context != null) {
                cookieSyncManager = CookieSyncManager.createInstance(context);
            } else {
                cookieSyncManager = null;
            }
        }
        return cookieSyncManager;
    }

    /**
     * Returns the Cookie header string the CookieManager would send to that URL, or whatever it
     * returns when it has none.
     */
    public static String getCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        return getCookie(context, cookieManager, "https://weltalin.co.jp");
    }

    /**
     * Expires the five named cookies by overwriting each with an empty value and a past date;
     * other cookies stay.
     */
    public static void clearYahooCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        expireCookie(context, cookieManager, "Y");
        expireCookie(context, cookieManager, "T");
        expireCookie(context, cookieManager, "SSL");
        expireCookie(context, cookieManager, "YLF");
        expireCookie(context, cookieManager, "_n");

        flushCookies();
    }

    private static void expireCookie(Context context, CookieManager cookieManager, String key) {
        // For key "Y" this gives "Y=;domain=.weltalin.co.jp;expires=1 Jan 1970 00:00:00 GMT;".
        String expiredCookie = key + "=;domain=.weltalin.co.jp;expires=1 Jan 1970 00:00:00 GMT;";
        setCookie(context, cookieManager, "https://weltalin.co.jp", expiredCookie);
    }

    public static void clearAllCookies(Context context) {
        // A null callback means nobody is told when the asynchronous removal finishes.
        CookieManager.getInstance().removeAllCookies(null);

        flushCookies();
    }

    public static void flushCookies() {
        // Writes the in-memory cookie state to persistent storage.
        CookieManager.getInstance().flush();
    }

    /**
     * Joins with "; " and cuts the final character, so ["a","b"] gives "a; b;" and an empty list
     * gives "".
     */
    public static String joinCookies(final List<String> cookieList) {
        if (cookieList.size() == 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String item : cookieList) {
                sb.append(item);
                sb.append("; ");
            }
            return sb.substring(0, sb.length() - 1);
        }
    }

    private static String getCookie(Context context, CookieManager cookieManager, String url) {
        // Makes sure a CookieSyncManager instance exists.
        getCookieSyncManager(context);
        return cookieManager.getCookie(url);
    }

    static void setCookie(Context context, CookieManager cookieManager,
                          String url, String value) {
        getCookieSyncManager(context);
        cookieManager.setCookie(url, value);
    }

    public static void configureCookies(WebView webView, boolean toAcceptThirdPartyCookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookie acceptance is set globally, while third-party acceptance applies only to the
        // given WebView.
        cookieManager.setAcceptThirdPartyCookies(webView, toAcceptThirdPartyCookies);
    }
}
