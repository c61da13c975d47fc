/*
 * Watches a hidden authorization page load and reports one outcome to an AuthorizationListener.
 * The finished flag is shared by the timeout runnable, the redirect check in onPageStarted and the
 * error callbacks; the first to set it decides the outcome, and later events are ignored or only
 * stop loading. Success comes from a page start at the login manager's redirect URI, parsed by
 * AuthorizationClient.buildAuthorizationResult. Main-frame load errors, SSL errors and the
 * 10-second timeout report an error with a null message.
 */
package jp.co.weltalin.yconnect.sso.api.authorization;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.data.util.TokenHolder;
import jp.co.weltalin.yconnect.sso.SslErrorPolicy;

/**
 * 認可リクエストを行うWebViewClientです。
 */
class AuthorizationWebViewClient extends WebViewClient {

    private static final String TAG = AuthorizationWebViewClient.class.getSimpleName();
    private AuthorizationListener listener;
    private YJLoginManager loginManager;
    private boolean finished;

    /**
     * The timer starts in the constructor, so the 10 seconds include any time before loadUrl is
     * called.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                finished = true;
                AppLogger.error(TAG, "An unexpected error or timeout erorr has occurred." );
                notifyError(null);
            }
        }
    };

    public AuthorizationWebViewClient(AuthorizationListener authorizationListener) {

        loginManager = YJLoginManager.getInstance();

        listener = authorizationListener;

        this.finished = false;
        // 10秒たっても完了していない場合は認可は成功しないとみなす
        Handler handler = new Handler();
        handler.postDelayed(timeoutRunnable, 10000);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {

        if (url.startsWith(YJLoginManager.getAuthHost() + "/yconnect/v2/grant")) {
            webView.stopLoading();
        }

        // After an outcome has been reported, any page that finishes has its loading stopped.
        if (finished) {
            webView.stopLoading();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

        String redirectUri = loginManager.getRedirectUri();

        // Only URLs starting with the redirect URI end the flow; with no redirect URI, success
        // never comes and the timeout reports an error.
        if (redirectUri == null || !url.startsWith(redirectUri)) {
            //UIは出さず、ここで何もしない
            return;
        }

        if (!finished) {
            // The flag is set before parsing, so a parse failure also ends the flow, and the
            // timeout stays silent.
            finished = true;

            try {
                String tokenHolderIdToken = TokenHolder.getIdToken();
                AuthorizationResult result = AuthorizationClient.buildAuthorizationResult(Uri.parse(url), redirectUri, tokenHolderIdToken);
                notifySuccess(result);

            } catch (AuthorizationException e) {

                notifyError(e.getErrorMessage());
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

        if (finished) {
            return;
        }

        // バージョンSDKがAPI_LEVEL23未満の場合ここでエラーを処理する
        notifyError(null);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        // Failures of subresources such as images or scripts are ignored; only main-frame errors
        // end the flow.
        if (finished || !request.isForMainFrame()) {
            return;
        }

        // バージョンSDKがAPI_LEVEL23以上の場合ここでエラーを処理する
        notifyError(null);
    }

    /**
     * WebView ssl error
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {

        if (finished) {
            return;
        }

        // Because SslErrorPolicy returns false, any SSL error before completion reports an error.
        if (SslErrorPolicy.isSslErrorIgnored(handler)) {
            return;
        }

        notifyError(null);
    }

    private void notifySuccess(AuthorizationResult result) {
        listener.onSuccess(result);
        // Dropping the listener means it receives at most one outcome.
        listener = null;
    }

    private void notifyError(String errorMessage) {
        // Setting finished here keeps the timeout and later callbacks from reporting again.
        finished = true;
        listener.onError(errorMessage);
        listener = null;
    }

    static String getTag() {
        return TAG;
    }
}
