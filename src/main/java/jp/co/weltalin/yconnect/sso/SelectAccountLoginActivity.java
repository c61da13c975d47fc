/*
 * Runs an account-switching login. onPostCreate starts a LoginFlow in "select_account" mode with
 * the service URL from the intent, and the flow's results finish the activity. A service URL in
 * the authorization result arrives through onLoginUrlReceived, which sets RESULT_OK and passes the
 * URL to finishLogin. Otherwise success and error both close the activity through finishLogin with
 * different second arguments.
 */
package jp.co.weltalin.yconnect.sso;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * アカウント切り替えするActivity
 */
public class SelectAccountLoginActivity extends LoginBaseActivity {
    /** ログインハンドラー */
    private LoginFlow loginHandler;

    @Override
    public void onLoginFinished() {
        finishLogin(true, true);
    }

    @Override
    public void onLoginError(YJLoginException e) {
        finishLogin(true, false);
    }

    @Override
    public void onLoginUrlReceived(final String loginUrl) {
        // URLを添えてログインを完了する
        setResult(RESULT_OK);
        finishLogin(true, true, loginUrl);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        WebView currentWebView = loginHandler.getWebView();
        if (currentWebView != null
                && keyCode == KeyEvent.KEYCODE_BACK && currentWebView.canGoBack()) {
            currentWebView.goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loginHandler = new LoginFlow(this, this, "select_account", getLoginType());
        // Set before startLogin because the authorization URI is built from it there. A missing
        // extra leaves it null.
        loginHandler.setServiceUrl(getIntent().getStringExtra("jp.co.weltalin.yconnect.EXTRA_SERVICE_URL"));
        loginHandler.startLogin();
    }

    /**
     * ログイン種別を返す
     *
     * @return ログイン種別
     */
    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.LOGIN_ANOTHER_ACCOUNT;
    }
}
