/*
 * Caches the device's default User-Agent once and builds product-tagged variants from it.
 * initUserAgent must run first: until a non-empty string is stored, both getters return the null
 * default. Fetching tries WebSettings first, then a throwaway WebView, then the http.agent system
 * property. All public methods are synchronized on the class, so the cached string is read and
 * written under one lock.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * ユーザーエージェントの処理を行うクラスです．
 */
public final class UserAgent {

    /**
     * The empty string marks "not yet fetched". ensureUserAgent fetches only while the field holds
     * exactly this value.
     */
    private static String userAgent = "";


    /**
     * アプリープロダクト名を付加したユーザーエージェントを取得します．<br>
     * {@link UserAgent#initUserAgent(Context)} を事前に呼んでいないとnullが返ることに注意です.
     *
     * @param version アプリーバージョン
     * @param productKey プロダクトキー
     * @return アプリーバージョンおよびアプリ情報をUser-Agentに含めたuserAgent
     */
    public static synchronized String getUserAgent(String version, String productKey) {
        if (TextUtils.isEmpty(userAgent) || TextUtils.isEmpty(version)) {
            return Defaults.DEFAULT_STRING;
        }
        return buildUserAgent(version, productKey);
    }

    /**
     * SDK情報を付加したユーザーエージェントを取得します．<br>
     * {@link UserAgent#initUserAgent(Context)} を事前に呼んでいないとnullが返ることに注意です.
     *
     * @param version アプリーバージョン
     * @return SDKバージョン情報をUser-Agentに含めたuserAgent
     */
    public static synchronized String getSdkUserAgent(String version) {
        if (TextUtils.isEmpty(userAgent) || TextUtils.isEmpty(version)) {
            return Defaults.DEFAULT_STRING;
        }
        return buildUserAgent(version, "YJAd-ANDROID");
    }

    /**
     * 基本情報のみのユーザーエージェントを保持します．<br>
     *
     * @param context コンテキスト
     */
    public static synchronized void initUserAgent(Context context) {
        ensureUserAgent(context);
    }


    /**
     * User-Agentがまだ取得されていない場合取得します．<br>
     *
     * @param context コンテキスト
     */
    private static void ensureUserAgent(Context context) {
        // Once any fetch result is stored, even null, this check skips every later fetch.
        if (!"".equals(userAgent)) {
            return;
        }
        userAgent = fetchDefaultUserAgent(context);
    }


    /**
     * デフォルトのUser-Agentを返します．
     * 取得に失敗した場合は WebView の設定から，それも失敗した場合はシステムプロパティから取得します．
     *
     * @param context コンテキスト
     * @return User-Agent
     */
    private static String fetchDefaultUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            try {
                final WebView webView = new WebView(context);
                return webView.getSettings().getUserAgentString();
            } catch (Exception webViewError) {
                return System.getProperty("http.agent");
            }
        }
    }

    /**
     * ユーザーエージェントを作成します．<br>
     *
     * @param version アプリバージョン
     * @param productNameOrKey プロダクト名もしくはキー
     * @return userAgent
     */
    private static String buildUserAgent(String version, String productNameOrKey) {
        // Example: a cached "Mozilla/5.0 (...)" with product "App" and version "1.2" gives
        // "Mozilla/5.0 (...) App/1.2". A null productKey appears as the text null.
        return userAgent + ' ' + productNameOrKey + '/' + version;
    }

}
