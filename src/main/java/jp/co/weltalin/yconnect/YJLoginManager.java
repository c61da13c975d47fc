/*
 * Process-wide login entry point. It holds settings and per-request values such as snonce, code
 * verifier and shared key that the login screens set and read. A user counts as logged in when
 * TokenStorage holds a login access token. Refresh reads the stored refresh token, calls the token
 * endpoint and saves the new token under the login YID. Logout clears that YID's session and
 * stored record and the login cookies, then tells the listener and the notifier.
 */
package jp.co.weltalin.yconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenRequest;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import jp.co.weltalin.yconnect.signature.TokenHelper;
import jp.co.weltalin.yconnect.sso.AppLoginDataStore;
import jp.co.weltalin.yconnect.sso.CustomViewConfig;
import jp.co.weltalin.yconnect.sso.CustomizeViewInfo;
import jp.co.weltalin.yconnect.sso.LoginCookieChecker;
import jp.co.weltalin.yconnect.sso.LoginEventListener;
import jp.co.weltalin.yconnect.sso.OneTapLoginActivity;
import jp.co.weltalin.yconnect.sso.SSOLoginEventNotifier;
import jp.co.weltalin.yconnect.sso.ShowPromotionViewActivity;
import jp.co.weltalin.yconnect.sso.TokenExpiryChecker;
import jp.co.weltalin.yconnect.sso.ZeroTapLoginActivity;
import jp.co.weltalin.yconnect.sso.browsersync.BrowserSyncListener;
import jp.co.weltalin.yconnect.sso.logout.YidLogoutListener;

/**
 * SDKの入口: 設定 (クライアントID、リダイレクトURI、スコープ)、ログイン中の状態、ログインの開始、
 * アクセストークンの取得と更新、ログアウト。
 * ホストはシステムプロパティ yconnect.url で差し替えられる (既定は本来のホスト)。
 */
public class YJLoginManager {

    private static final String SDK_VERSION = "6.5.8";

    private static YJLoginManager instance;

    /**
     * Read once when the singleton is built; without the property, the value is "" until
     * setClientId is called.
     */
    private String clientId = System.getProperty("yconnect.client_id", "");
    private String customUriScheme = System.getProperty("yconnect.custom_uri_scheme", "");
    private String scope = "openid profile";
    private boolean cAuth = false;
    private boolean loginToastEnabled = true;
    private boolean chromeZeroTapEnabled = false;
    private CustomizeViewInfo customizeViewInfo;

    private String snonce;
    private String nonce;
    private String state;
    private String codeVerifier;
    private String sharedKey;
    private String sharedId;
    private String loginYid;

    private LoginEventListener loginEventListener;
    private BrowserSyncListener browserSyncListener;
    private final SSOLoginEventNotifier loginEventNotifier = new SSOLoginEventNotifier();

    private YJLoginManager() {
    }

    public static synchronized YJLoginManager getInstance() {
        if (instance == null) {
            instance = new YJLoginManager();
        }
        return instance;
    }

    /** 認可・トークン・公開鍵・sloginのホスト */
    public static String getAuthHost() {
        // The system property, when set, replaces the default host for every endpoint built from
        // it, such as the token URL in refreshAccessToken.
        return System.getProperty("yconnect.url", "https://yjapp.auth.login.weltalin.co.jp");
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getVersion() {
        return SDK_VERSION;
    }

    /** ログイン中か (ログインYIDとそのアクセストークンがある) */
    public static boolean isLoggedIn(Context context) {
        // Only the presence of a stored access token is checked, not whether it has expired.
        return TokenStorage.getInstance().loadLoginAccessToken(context) != null;
    }

    /** ULT送信時のログイン状態 */
    public static boolean getUltParameter(Context context) {
        return isLoggedIn(context);
    }

    public static boolean getUltStatus(Context context) {
        // Same result as isLoggedIn, as is getUltParameter.
        return isLoggedIn(context);
    }

    /** FIDOでの認証を求めるパスポートのページか */
    public static boolean isFidoSignUrl(String url) {
        // A prefix test against the passport host, which the yconnect.passport.url property can
        // replace, followed by the assertion path; a null url gives false.
        return url != null && url.startsWith(
                System.getProperty("yconnect.passport.url", "https://login.weltalin.co.jp") + "/passport/v1/assertion");
    }

    /** WebのログインCookie (YとT) があるか */
    public static boolean hasYtCookie(Context context) {
        return LoginCookieChecker.isLoggedIn(context);
    }

    // ---- 設定 ----

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setCustomUriScheme(String customUriScheme) {
        this.customUriScheme = customUriScheme;
    }

    public String getCustomUriScheme() {
        return customUriScheme;
    }

    /** リダイレクトURI: カスタムURIスキーム + ":/" */
    public String getRedirectUri() {
        // With scheme "myapp", the URI is "myapp:/"; an empty or null scheme gives null.
        if (TextUtils.isEmpty(customUriScheme)) {
            return null;
        }
        return customUriScheme + ":/";
    }

    public String getScope() {
        return scope;
    }

    public boolean isCAuth() {
        return cAuth;
    }

    /** 新規登録ページに渡すクライアントキー */
    public String getCkey() {
        // The same value as getClientId.
        return clientId;
    }

    public boolean isChromeZeroTapEnabled() {
        return chromeZeroTapEnabled;
    }

    /** ログイン促進画面などの見た目 */
    public void setCustomViewConfig(CustomViewConfig config) {
        // Only the view info is kept; null clears it, and startPromotionActivity then passes null.
        this.customizeViewInfo = config == null ? null : config.getCustomizeViewInfo();
    }

    public CustomizeViewInfo getCustomizeViewInfo() {
        return customizeViewInfo;
    }

    public boolean isLoginToastEnabled() {
        return loginToastEnabled;
    }

    // ---- 認可リクエストの状態 ----

    public String getSnonce() {
        return snonce;
    }

    public void setSnonce(String snonce) {
        this.snonce = snonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public String getSharedKey() {
        return sharedKey;
    }

    public void setSharedKey(String sharedKey) {
        this.sharedKey = sharedKey;
    }

    /** アプリ間共有データのキー (snonce) */
    public String getSharedDataKey() {
        // Returns sharedKey, the same field as getSharedKey.
        return sharedKey;
    }

    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
    }

    // ---- イベント ----

    public void setLoginEventListener(LoginEventListener listener) {
        this.loginEventListener = listener;
        // The field and the notifier are set together, so getLoginEventListener and the notifier's
        // events refer to the same listener.
        loginEventNotifier.setListener(listener);
    }

    public LoginEventListener getLoginEventListener() {
        return loginEventListener;
    }

    public SSOLoginEventNotifier getLoginEventNotifier() {
        return loginEventNotifier;
    }

    public BrowserSyncListener getBrowserSyncListener() {
        return browserSyncListener;
    }

    // ---- ログイン状態 ----

    /** 最後に読んだログインYID */
    public String getLoginYid() {
        // Cached by the last getLoginYid(context) call; null before any read and after logoutYid.
        return loginYid;
    }

    public String getLoginYid(Context context) {
        // Reads the login YID from TokenStorage and updates the cache that getLoginYid() and
        // getUserId() return.
        loginYid = TokenStorage.getInstance().getLoginYid(context);
        return loginYid;
    }

    /** 最後に読んだログインYID (ユーザーID) */
    public String getUserId() {
        return loginYid;
    }

    public String loadYid(Context context) {
        return getLoginYid(context);
    }

    public String getIdToken(Context context) {
        return TokenStorage.getInstance().loadLoginIdTokenString(context);
    }

    /** ログインYIDのIDトークン文字列 (id_token_hintに使う。なければnull) */
    public String getStoredToken(Context context) {
        return getIdToken(context);
    }

    /** ログインYIDのアクセストークン・リフレッシュトークン・有効期限 (なければnull) */
    public OAuthToken loadAccessToken(Context context) {
        return TokenStorage.getInstance().loadLoginAccessToken(context);
    }

    /** ログインYIDのアクセストークン (なければnull) */
    public String getAccessToken(Context context) {
        OAuthToken token = loadAccessToken(context);
        return token == null ? null : token.getAccessToken();
    }

    public boolean isAccessTokenExpired(Context context) {
        return TokenExpiryChecker.isStoredAccessTokenExpired(context);
    }

    /**
     * 保存済みのリフレッシュトークンでアクセストークンを更新して保存する (ネットワーク処理: メインスレッド以外で呼ぶ)
     *
     * @return 更新したトークン。ログインしていない・リフレッシュトークンがない場合はnull
     */
    public OAuthToken refreshAccessToken(Context context) throws RefreshTokenException {
        String yid = getLoginYid(context);
        OAuthToken stored = loadAccessToken(context);
        // Nothing is requested without a login YID, a stored token and its refresh token; in those
        // cases the method returns null.
        if (TextUtils.isEmpty(yid) || stored == null || TextUtils.isEmpty(stored.getRefreshToken())) {
            return null;
        }
        RefreshTokenRequest request = new RefreshTokenRequest(context,
                getAuthHost() + "/yconnect/v2/token", stored.getRefreshToken(), clientId);
        request.execute();
        OAuthToken result = request.getResult();
        // A response without a refresh token keeps the stored one, so later refreshes still work.
        String refreshToken = TextUtils.isEmpty(result.getRefreshToken()) ? stored.getRefreshToken() : result.getRefreshToken();
        // The response's expiration is converted by TokenHelper.toExpiryTime before the token is
        // stored.
        OAuthToken token = new OAuthToken(result.getAccessToken(),
                new TokenHelper().toExpiryTime(result.getExpiration()), refreshToken);
        // The new token replaces the stored one under the same YID.
        TokenStorage.getInstance().saveAccessToken(context, yid, token);
        return token;
    }

    // ---- 画面 ----

    /** ログイン画面を開く (結果はrequestCodeでonActivityResultに返る) */
    public void startLoginActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, OneTapLoginActivity.class), requestCode);
    }

    /** ログイン促進画面を開く (見た目はsetCustomViewConfigの設定) */
    public void startPromotionActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShowPromotionViewActivity.class);
        // customizeViewInfo is null unless setCustomViewConfig was given a config.
        intent.putExtra("customViewInfo", customizeViewInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 他アプリのログイン状態を使う画面なしのログインを始める */
    public void startZeroTapLoginActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ZeroTapLoginActivity.class), requestCode);
    }

    /** ログイン促進画面を最後に表示してからの秒数 (表示したことがなければLong.MAX_VALUE) */
    public long getSecondsSincePromotion(Context context) {
        String shown = new AppLoginDataStore(context).getLoginPromotionDisplayTime();
        if (TextUtils.isEmpty(shown)) {
            return Long.MAX_VALUE;
        }
        // The stored display time is in milliseconds: shown at 1,000,000 and now 1,090,000 gives
        // 90 seconds. A value that is not a number throws NumberFormatException.
        return (System.currentTimeMillis() - Long.parseLong(shown)) / 1000;
    }

    // ---- ログアウト ----

    /** yidのトークンとログイン状態、ログインCookieを消す */
    public void logoutYid(Context context, String yid, YidLogoutListener listener) {
        // An empty yid clears nothing; both the listener, if given, and the notifier hear of the
        // failure.
        if (TextUtils.isEmpty(yid)) {
            if (listener != null) {
                listener.onLogoutFailure();
            }
            loginEventNotifier.notifyLogoutFailure();
            return;
        }
        TokenStorage storage = TokenStorage.getInstance();
        // Clears the session data, then the stored login YID, then the login cookies through
        // CookieUtil, which are removed whatever the yid.
        TokenHelper.clearSessionData(context, yid);
        storage.deleteLoginYid(context, yid);
        CookieUtil.clearYahooCookies(context);
        // The cache is reset, so getLoginYid() and getUserId() return null until the next read.
        loginYid = null;
        if (listener != null) {
            listener.onLogoutSuccess();
        }
        // The notifier hears of success after the listener passed in, whether or not one was
        // given.
        loginEventNotifier.notifyLogoutSuccess();
    }
}
