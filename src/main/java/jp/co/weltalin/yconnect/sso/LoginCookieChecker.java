/*
 * Reads the WebView cookie store for one fixed site and reports whether the cookies named T and Y
 * are present with non-blank values. Both public checks get the cookie header through getCookie,
 * split it with parseCookies into name/value pairs, and then scan the pairs with hasCookieT and
 * hasCookieY. isLoggedIn needs both names, while hasAnyLoginCookie needs either one.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import jp.co.weltalin.yconnect.signature.AppLogger;

/**
 * Yahooドメインにある<br>
 * 「ログインしている」を意味するCookieをチェックするクラスです。
 */
public class LoginCookieChecker {
    private static final String TAG = "r";

    /**
    * アプリからログインジャンプを行うために必要なCookieをチェック
    *
    * @param context コンテキスト
    * @return Cookieが存在すればtrue
    */
    public static boolean isLoggedIn(Context context) {

        String cookies = getCookie("https://weltalin.co.jp");

        AppLogger.debug(TAG, "cookies=" + cookies);

        // A null or whitespace-only cookie header skips parsing, so having no cookies gives false.
        if (!isBlank(cookies)) {

            String[][] tokens = parseCookies(cookies);

            if (hasCookieT(tokens) && hasCookieY(tokens)) {

                return true;
            }
        }

        return false;
    }

    /**
     * ログインで必要なCookieのどちらか1つでもYahooドメインに存在するかどうかを示す値を取得します。
     *
     * @param context コンテキスト
     * @return Cookieの有無
     */
    public static boolean hasAnyLoginCookie(Context context) {

        String cookies = getCookie("https://weltalin.co.jp");

        AppLogger.debug(TAG, "cookies=" + cookies);

        if (!isBlank(cookies)) {

            String[][] tokens = parseCookies(cookies);

            return hasCookieT(tokens) || hasCookieY(tokens);
        }

        return false;
    }

    private static boolean isBlank(String str) {
        // TextUtils.isEmpty covers null and ""; the trim check also treats a string of only
        // spaces, such as "  ", as blank.
        return TextUtils.isEmpty(str) || str.trim().length() == 0;
    }

    /**
     * Yahooドメインにあるcookieを取得する
     *
     * @param url Yahooドメインのurl
     * @return cookie
     */
    private static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * cookie文字列から（key,value）のセットになった二次元配列に変換
     *
     * @param cookies cookie文字列
     * @return (key, value) の二次元配列
     */
    private static String[][] parseCookies (String cookies) {

        // Splitting on runs of semicolons and spaces turns "T=abc; Y=def" into ["T=abc", "Y=def"].
        String[] strings = cookies.split("[; ]+");

        // Each row starts as two nulls, so an entry without "=" (or a leading empty piece) keeps a
        // row of nulls.
        String[][] tokens = new String[strings.length][2];

        int i = 0;
        for (String keyValue : strings) {

            if (keyValue.contains("=")) {
                // The limit of 2 keeps any further "=" in the value, so "Y=a=b" becomes ["Y",
                // "a=b"], and "T=" becomes ["T", ""].
                tokens[i] = keyValue.split("=", 2);
            }

            i++;
        }

        return tokens;
    }

    private static boolean hasCookieT (String[][] cookies) {

        for (String[] keyValues : cookies) {

            // Rows of nulls left by parseCookies, and pairs with a blank name or value, are
            // skipped, so "T=" does not count as present; hasCookieY applies the same rule.
            if (isBlank(keyValues[0]) ||
                    isBlank(keyValues[1])) {

                continue;
            }

            if (keyValues[0].trim().equals("T")) {

                return true;
            }
        }

        return false;
    }

    private static boolean hasCookieY (String[][] cookies) {

        for (String[] keyValues : cookies) {

            if (isBlank(keyValues[0]) ||
                    isBlank(keyValues[1])) {

                continue;
            }

            if (keyValues[0].trim().equals("Y")) {

                return true;
            }
        }

        return false;
    }
}
