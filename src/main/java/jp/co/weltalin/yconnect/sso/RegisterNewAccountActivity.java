/*
 * Shows the new-account sign-up page inside the login WebView flow. It first makes sure a shared
 * key is loaded, fetching shared data if the key is empty. It then builds a LoginFlow with an
 * empty login mode and the REQUEST_LOGIN type and passes the sign-up URI straight to
 * startAuthorization, bypassing startLogin. Finish and error both end through finishLogin,
 * differing only in the second argument.
 */
package jp.co.weltalin.yconnect.sso;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sdk.SharedData;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationUris;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataCallback;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataGetter;

/**
 * 新規アカウント作成Activity
 */
public class RegisterNewAccountActivity extends LoginBaseActivity {
    /** ログインハンドラー */
    private LoginFlow loginHandler;

    /**
     * ログイン完了
     */
    @Override
    public void onLoginFinished() {
        finishLogin(true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        YJLoginManager manager = YJLoginManager.getInstance();

        /** 共有キーが未設定なら共有データから取得してから開始する */
        if (TextUtils.isEmpty(manager.getSharedKey())) {
            SharedDataGetter sharedDataGetter = new SharedDataGetter(getApplicationContext());
            sharedDataGetter.requestSharedData(new SharedDataCallback() {
                @Override
                public void onResult(SharedData sharedData) {
                    if (sharedData != null && !TextUtils.isEmpty(sharedData.getSharedKey())) {
                        YJLoginManager.getInstance().setSharedKey(sharedData.getSharedKey());
                    }
                    // Created inside the callback, so loginHandler stays null until shared data
                    // answers; onKeyUp checks for that.
                    loginHandler = new LoginFlow(RegisterNewAccountActivity.this, RegisterNewAccountActivity.this, "", getLoginType());
                    loginHandler.startAuthorization(showLoginToast());
                }
            });
        } else {
            loginHandler = new LoginFlow(this, this, "", getLoginType());
            loginHandler.startAuthorization(showLoginToast());
        }
    }

    /**
     * 戻るキーでWebViewの履歴を戻ります。
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key steps back through the WebView history while there is any. Otherwise, or
        // before the WebView exists, the key falls through to the default handling.
        if (loginHandler != null) {
            WebView webView = loginHandler.getWebView();
            if (webView != null
                    && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * ログイン種別を返す
     *
     * @return ログイン種別
     */
    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.REQUEST_LOGIN;
    }

    /**
     * ログイン処理：エラー
     *
     * @param e ログイン例外
     */
    @Override
    public void onLoginError(YJLoginException e) {
        finishLogin(true, false);
    }
    /**
     * 新規登録ページのURLを生成する
     *
     * @return 新規登録ページのURL
     */
    private Uri showLoginToast() {
        // Takes the scheme, authority and path of the fixed sign-up address and drops any query it
        // had. It then appends .src, .display, the manager's ckey and .last, which holds the whole
        // default authorization URI for an empty mode and this login type. appendQueryParameter
        // percent-encodes that URI, so its own ? and & stay inside one value.
        String last = AuthorizationUris.buildDefaultAuthorizationUri("", getLoginType()).toString();
        Uri.Builder signupBuilder = new Uri.Builder();
        Uri signupUri = Uri.parse("https://account.edit.weltalin.co.jp/signup");
        signupBuilder.scheme(signupUri.getScheme());
        signupBuilder.authority(signupUri.getAuthority());
        signupBuilder.path(signupUri.getPath());
        signupBuilder.appendQueryParameter(".src", "yconnectv2");
        signupBuilder.appendQueryParameter(".last", last);
        signupBuilder.appendQueryParameter(".display", "inapp");
        YJLoginManager yLoginManager = YJLoginManager.getInstance();
        signupBuilder.appendQueryParameter("ckey", yLoginManager.getCkey());
        return signupBuilder.build();
    }

}
