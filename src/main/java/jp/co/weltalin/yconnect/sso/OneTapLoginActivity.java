/*
 * Tries a one-tap login from the "token" and "snonce" intent extras through SloginController. If
 * that succeeds, LoginFlow runs with prompt "none". If it fails or the extras are missing,
 * LoginFlow runs with an empty prompt. A LoginFlow error of "interaction_required" restarts it
 * with an empty prompt, and other errors close the activity. The current LoginFlow's WebView backs
 * the back-key handling and is torn down in onDestroy.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginController;
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginListener;

/**
 * 1Tapログインの開始・完了を担うクラスです．
 *
 */
public class OneTapLoginActivity extends LoginBaseActivity implements SloginListener {

    private static final String logTag4 = OneTapLoginActivity.class.getSimpleName();

    /**
     * SSOログイン共通処理。
     */
    LoginFlow webLoginHelper;

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.REQUEST_LOGIN;
    }

    private WebView getWebView() {
        if (webLoginHelper != null) {
            return webLoginHelper.getWebView();
        }
        return null;
    }

    /**
     * Creates a fresh LoginFlow every time, so a retry never reuses the earlier flow or its
     * WebView.
     */
    private void startWebLogin(String prompt) {
        webLoginHelper = new LoginFlow(this, this, prompt, getLoginType());
        webLoginHelper.startLogin();
    }

    /**
     * 1TapLogin APIとの接続失敗時や1Tapログインに失敗した場合の処理
     */
    @Override
    public void onError(String errorDescription) {
        // 1tapログイン失敗
        Toast.makeText(this, "ログインできませんでした", Toast.LENGTH_LONG).show();
        startWebLogin("");

    }

    @Override
    public void onLoginError(YJLoginException e) {
        // Only this error code gets a retry, with prompt "" in place of closing. Any other error
        // ends the activity with the event sent.
        if ("interaction_required".equals(e.getError())) {
            startWebLogin("");
        } else {
            finishLogin(true, false);
        }

    }

    @Override
    public void onLoginFinished() {
        finishLogin(true, true);
    }


    @Override
    public void onSuccess() {
        // After the one-tap step succeeds, the login completes silently with prompt "none".
        startWebLogin("none");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebView webView = getWebView();
        if (webView == null) {
            return;
        }
        // Detaches the WebView from its parent before destroying it, then stops loading, clears
        // its state and drops its clients.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back key handling. With no WebView, it returns false without calling super. With
        // history, it goes back a page, or closes the activity while the network-error view is
        // visible. Otherwise it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView webView = getWebView();
            if (webView == null) {
                return false;
            }
            if (webView.canGoBack()) {
                View errPage = findViewById(R.id.appsso_webview_network_error);
                if (errPage != null && errPage.getVisibility() == View.VISIBLE) {
                    // エラーページが表示されている場合は画面を閉じる。
                    finish();
                } else {
                    webView.goBack();
                }
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getApplicationContext();
        SloginController sloginController = new SloginController();

        /*
        遷移元画面から値を受け取る
         */
        Intent intent = getIntent();
        String token = intent.getStringExtra("token");
        String snonce = intent.getStringExtra("snonce");

        // Both extras are needed. The snonce is stored on the manager before startSlogin runs, and
        // this activity listens for the result.
        if (snonce != null && token != null) {
            YJLoginManager.getInstance().setSnonce(snonce);
            sloginController.setListener(this);
            sloginController.startSlogin(
                    this,
                    token,
                    snonce,
                    getLoginType());

        } else {
            // 1Tapに必要な情報がない場合はwebSSOログインを開始
            AppLogger.error(logTag4, "1tap fail. sharedIdToken is nothing.");
            startWebLogin("");
        }

    }
}
