/*
 * Runs one login attempt for a login activity. startLogin makes sure a shared key is loaded,
 * fetching shared data first when the key is empty, then builds an authorization URI and hands it
 * to startAuthorization. startAuthorization either loads that URI silently through
 * AuthorizationClient (loginMode "none") or shows it in a WebView through WebAuthorizer. Both
 * paths report back to onSuccess or onError; onSuccess starts a token loader whose result arrives
 * in onGetTokenLoaderFinished, which stores the tokens, initializes SSO data and calls
 * finishLogin. finishLogin and reportError both drop the activity and callback, so one instance
 * serves a single attempt.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.TokenHelper;
import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.yconnect.data.util.TokenHolder;
import jp.co.weltalin.yconnect.sdk.SharedData;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationClient;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationListener;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationUris;
import jp.co.weltalin.yconnect.sso.api.authorization.WebAuthorizer;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataCallback;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataGetter;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataSaveCallback;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataSaver;
import jp.co.weltalin.yconnect.sso.tokenloader.TokenLoaderCallbacks;
import jp.co.weltalin.yconnect.sso.tokenloader.TokenResultListener;
import jp.co.weltalin.yconnect.sso.util.SsoInitializer;

/**
 * ログインのフロー
 */

public class LoginFlow implements AuthorizationListener, TokenResultListener {

    /**
     * デバックログ用ログタグ文字列
     */
    private static final String logTag = LoginFlow.class.getSimpleName();

    /**
     * ウェブビューで認可する
     */
    private WebAuthorizer webAuthorizer;

    /**
     * 任意の情報とコンテキスト
     */
    private String serviceUrl;
    private Context context;

    /**
     * アクティビティ、コールバック
     */
    private FragmentActivity activity;
    /**
     * Set to null by finishLogin and by reportError, so once either has run, no further
     * LoginCallback method is called for this flow.
     */
    private LoginCallback callback;

    /**
     * The string "none" selects the silent AuthorizationClient path and suppresses onLoginStarted
     * and onSessionStarted. Any other value, such as "select_account" or "", uses the WebView
     * path.
     */
    private final String loginMode;
    private final SSOLoginTypeDetail loginType;

    /**
     * authorizationClient
     */
    private AuthorizationClient authorizationClient;

    /**
     * authorizationResult
     */
    protected AuthorizationResult authorizationResult;

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param callback LoginCallback
     */
    public LoginFlow(FragmentActivity activity, LoginCallback callback, String loginMode, SSOLoginTypeDetail loginType) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.callback = callback;
        this.loginMode = loginMode;
        this.loginType = loginType;
    }

    /**
     * WebView取得
     *
     * @return WebView
     */
    public WebView getWebView() {
        // Null until startAuthorization takes the WebView path. In "none" mode it stays null, so
        // callers such as back-key handlers must check for it.
        return webAuthorizer != null ? webAuthorizer.getWebView() : null;
    }

    /**
     * ログイン完了処理
     */
    protected void finishLogin() {
        if (callback != null) {
            // When the authorization result carries a service URL, onLoginUrlReceived is called
            // instead of onLoginFinished; the two are never both called.
            if (authorizationResult != null && authorizationResult.getServiceUrl() != null) {
                callback.onLoginUrlReceived(authorizationResult.getServiceUrl());
            } else {
                callback.onLoginFinished();
            }
        }

        // The shared data holds an empty first field, the current shared key, the new ID token and
        // the FIDO log list as a string, or "" when storage has no list. The save callback does
        // nothing, so finishLogin does not wait for the save.
        SharedData sharedData = new SharedData("", YJLoginManager.getInstance().getSharedKey()
                , authorizationResult.getIdToken()
                , TokenStorage.getInstance().getFidoLogList(context) == null ? "" : TokenStorage.getInstance().getFidoLogList(context).toString());
        SharedDataSaver sharedDataSaver = new SharedDataSaver(context);
        sharedDataSaver.saveSharedData(sharedData, new SharedDataSaveCallback() {
            @Override
            public void onSaved() {
            }
        });

        activity = null;
        callback = null;
    }

    /**
     * トークン保存
     * 1.セッションデータをクリア
     * 2.アクセストークンを保存
     * 3.IdTokenを保存
     * 4.ログイン中のYIDを追加
     *
     * @param accessToken アクセストークン
     * @return 保存の成否
     */
    private boolean saveToken(OAuthToken accessToken) {
        // Reads the yid from the ID token of the current authorization result. If the token cannot
        // be parsed, it logs and returns false before any storage is touched. Otherwise it clears
        // that yid's session data, writes the access token and the ID token under the yid, and
        // adds the yid to the logged-in list, in that order.
        TokenStorage tokenStorage = TokenStorage.getInstance();

        String idTokenJson = authorizationResult.getIdToken();
        String yid;
        try {
            IdToken idToken = new IdToken(idTokenJson);
            yid = idToken.getYid();
        } catch (IdTokenException e) {
            AppLogger.error(logTag, "error=" + e.getMessage());
            return false;
        }

        TokenHelper.clearSessionData(context, yid);
        tokenStorage.saveAccessToken(context, yid, accessToken);
        tokenStorage.saveIdTokenString(context, yid, idTokenJson);
        tokenStorage.addLoginYid(context, yid);

        return true;
    }

    /**
     * Callers pass either a URI built by startLogin or, as RegisterNewAccountActivity does, a
     * ready URI of their own. In "none" mode this flow becomes the AuthorizationClient listener
     * and no login screen is shown. Otherwise onLoginStarted fires first and the WebAuthorizer
     * reports back to this flow.
     */
    public void startAuthorization(Uri uri) {
        if ("none".equals(loginMode)) {
            // 認可処理（ログイン画面なし）
            authorizationClient = new AuthorizationClient(this);
            authorizationClient.loadAuthorizationPage(activity, uri);
        } else {
            if (callback != null) {
                callback.onLoginStarted();
            }
            // 認可処理
            webAuthorizer = new WebAuthorizer(activity);
            webAuthorizer.authorize(uri, this);
        }

    }

    public void startLogin() {

        // 認可URIを取得して認可APIを呼び出す
        YJLoginManager manager = YJLoginManager.getInstance();
        // With an empty shared key, the URI is built only after the asynchronous shared-data
        // request answers. A missing or empty key in that answer leaves the manager's key
        // unchanged, and login still goes on. Both branches build the URI from loginMode,
        // loginType and serviceUrl, so setServiceUrl must be called before startLogin.
        if (TextUtils.isEmpty(manager.getSharedKey())) {
            SharedDataGetter sharedDataGetter = new SharedDataGetter(context);
            sharedDataGetter.requestSharedData(new SharedDataCallback() {
                @Override
                public void onResult(SharedData sharedData) {
                    if (sharedData != null && !TextUtils.isEmpty(sharedData.getSharedKey())) {
                        YJLoginManager.getInstance().setSharedKey(sharedData.getSharedKey());
                    }

                    Uri authorizationUri = AuthorizationUris.buildAuthorizationUriWithIdTokenHint(loginMode, loginType, serviceUrl);
                    startAuthorization(authorizationUri);
                }
            });
        } else {
            Uri authorizationUri = AuthorizationUris.buildAuthorizationUriWithIdTokenHint(loginMode, loginType, serviceUrl);
            startAuthorization(authorizationUri);
        }
    }

    /**
     * 認可成功時のリスナーコールバック
     *
     * @param result 認可結果
     */
    @Override
    public void onSuccess(AuthorizationResult result) {
        AppLogger.debug(logTag, "Authorization success.");
        // The client exists only in "none" mode. Clearing its listener stops it from calling this
        // flow again after the first result.
        if (authorizationClient != null) {
            authorizationClient.clearListener();
        }

        if (!"none".equals(loginMode) && callback != null) {
            callback.onSessionStarted();
        }

        authorizationResult = result;
        // The loader receives the nonce, the authorization code and the ID token. initLoader with
        // id 0 on the activity's LoaderManager reuses a loader already registered under that id,
        // and the result comes back through onGetTokenLoaderFinished.
        Bundle bundle = new Bundle();
        bundle.putString("nonce", TokenHolder.getAccessToken());
        bundle.putString("code", authorizationResult.getCode());
        bundle.putString("id_token", authorizationResult.getIdToken());

        TokenLoaderCallbacks tokenLoaderCallbacks = new TokenLoaderCallbacks(context, this);
        LoaderManager.getInstance(activity)
                .initLoader(0, bundle, tokenLoaderCallbacks);
    }

    /**
     * ServiceUrlを設定します
     *
     * @param serviceUrl URL
     */
    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * 認可失敗時のリスナーコールバック
     *
     * @param errCode エラーコード
     */
    @Override
    public void onError(String errCode) {
        AppLogger.info(logTag, "Authorization failed. errorCode:" + errCode);
        if (authorizationClient != null) {
            authorizationClient.clearListener();
        }
        reportError(new YJLoginException(errCode, "failed to authorization."));
    }


    @Override
    public void onGetTokenLoaderFinished(OAuthToken accessToken) {
        AppLogger.debug(logTag, "onGetTokenLoaderFinished.");

        // A null token reports get_token_error and a failed save reports save_token_error. SSO
        // data is initialized and finishLogin runs only when both checks pass.
        if (accessToken == null) {
            reportError(new YJLoginException("get_token_error", "failed to get token."));
            return;
        }

        if (!saveToken(accessToken)) {
            AppLogger.error(logTag, "failed to save token.");
            reportError(new YJLoginException("save_token_error", "failed to save token"));
            return;
        }

        /**
         * SSO情報初期化
         */
        SsoInitializer.initialize(context);

        finishLogin();
    }

    /**
     * エラー通知
     *
     * @param e 例外
     */
    private void reportError(YJLoginException e) {
        if (callback != null) {
            callback.onLoginError(e);
        }
        callback = null;
        activity = null;
    }
}
