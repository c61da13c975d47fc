/*
 * Classifies a URL seen during login by matching it against fixed URL patterns and reading its
 * query. The constructor parses the query into a map once, and the predicates combine URL matching
 * with query flags such as logout, keep-login and the crumb inside the .done target. A malformed
 * URL or one without a query gives an empty map, so every query-based check then finds nothing.
 */
package jp.co.weltalin.yconnect.sso.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.yconnect.signature.AppLogger;

public class RedirectUrlParser {
    private static final String TAG = "e";

    private String url;
    /**
     * Raw query pairs of url, filled once by the constructor and read by every query check.
     */
    private Map<String, String> query;

    public RedirectUrlParser(String url) {
        this.url = url;
        this.query = parseQuery(url);
    }

    private Map<String, String> parseQuery(String url) {
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            AppLogger.error(TAG, "Invalid URL");
            return new HashMap<>();
        }

        String query = parsedUrl.getQuery();

        if (query == null) {
            return new HashMap<>();
        }

        Map<String, String> parsedQuery = new HashMap<>();
        String[] keyValue;
        // Values are kept raw, not URL-decoded. Pieces without exactly one "=" are dropped, and a
        // repeated key keeps its last value. For example, "x=1&flag&y=a=b" gives {x=1}.
        for (String q : query.split("&")) {
            keyValue = q.split("=");
            if (keyValue.length == 2) {
                parsedQuery.put(keyValue[0], keyValue[1]);
            }
        }

        return parsedQuery;
    }

    /**
     * Logout when the query has a "logout" key with any value, or ".lomsg" equal to "1".
     */
    private boolean isLogout() {
        return query.containsKey("logout") || paramEquals(".lomsg", "1", query);
    }

    public boolean isKeepLogin() {
        return hasParam(".keep", "1");
    }

    /**
     * The .done value is URL-decoded and parsed as a URL in turn. The crumb is valid if that inner
     * URL has .scrumb=0 or any .crumb key, and a .done that is missing or not a valid URL gives
     * false.
     */
    public boolean hasValidCrumb() {
        String done = query.get(".done");
        if (done == null) {
            return false;
        }

        try {
            Map<String, String> parsedQuery = parseQuery(URLDecoder.decode(done, "UTF-8"));
            return paramEquals(".scrumb", "0", parsedQuery) || parsedQuery.containsKey(".crumb");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this branch is not reached in
            // practice.
            throw new RuntimeException(e.toString());
        }
    }

    public boolean isLoginPage() {
        // String.matches must match the whole URL, hence the trailing ".*" on each pattern.
        return (url.matches("https://login.weltalin.co.jp/config/login.*") ||
                url.matches("https://login.weltalin.co.jp/config/login_verify2.*") ||
                url.matches("https://login.weltalin.co.jp/signin.*")
        ) && !isLogout();
    }

    public boolean isLoginConfigLogout() {
        return url.contains("https://login.weltalin.co.jp/config/login?") && isLogout();
    }

    public boolean isPassportError() {
        return url.startsWith("https://login.weltalin.co.jp/passport/v1/error");
    }

    /**
     * True for URLs on the listed host patterns unless the query has sp_browser=1 or the URL
     * starts with the forgot-account path. For example, a matching URL with "?sp_browser=1" gives
     * false.
     */
    public boolean isYahooEditPage() {
        if (
                url.matches("https://([\\w-]+\\.)*(login|edit|accounts|id|rdsig)\\.yahoo\\.co\\.jp.*") ||
                url.matches("(http|https)://([\\w-]+\\.)*(whitecloud|softbank)(\\.ne)?\\.jp.*")
            ) {
            if (query.containsKey("sp_browser") &&
                    query.get("sp_browser").equals("1")) {
                return false;
            }

            if (url.startsWith("https://account.edit.weltalin.co.jp/forgot_acct")) {
                return false;
            }

            return true;
        }

        return false;
    }

    private boolean hasParam(String k, String v) {
        return paramEquals(k, v, query);
    }

    private boolean paramEquals(String k, String v, Map<String, String> query) {
        // Calling equals on v means a missing key gives false instead of a NullPointerException.
        return v.equals(query.get(k));
    }

    /**
     * Returns the URL-decoded .done target, or null when it is absent.
     */
    public String getDoneUrl() {
        String done = query.get(".done");
        if (done == null) {
            return null;
        }

        try {
            return URLDecoder.decode(done, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // no-op
            return null;
        }
    }
}
