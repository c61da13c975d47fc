/*
 * authorize swaps the activity's layout for one that holds a WebView, configures cookies,
 * JavaScript and the user agent, and then loads the URI. getWebView stays null until authorize has
 * found the view.
 */
package jp.co.weltalin.yconnect.sso.api.authorization;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.sso.util.UserAgentProvider;

/**
 * ログイン画面 (認可ページ) をアクティビティのWebViewに表示して認可する。
 * リダイレクトURIへの遷移はAuthorizationWebViewClientが受け取り、結果をリスナーに返す。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebAuthorizer {

    private static final String TAG = WebAuthorizer.class.getSimpleName();

    private final FragmentActivity activity;
    private WebView webView;

    public WebAuthorizer(FragmentActivity activity) {
        this.activity = activity;
    }

    public WebView getWebView() {
        return webView;
    }

    public void authorize(Uri uri, AuthorizationListener listener) {
        // setContentView replaces whatever layout the activity already shows.
        activity.setContentView(R.layout.appsso_webview_authorization);
        webView = activity.findViewById(R.id.appsso_webview_authorization);
        if (webView == null) {
            AppLogger.error(TAG, "webView is null");
            // The listener receives a null error when the layout lacks the WebView, and nothing is
            // loaded.
            listener.onError(null);
            return;
        }
        CookieUtil.configureCookies(webView, true);
        webView.setWebViewClient(new AuthorizationWebViewClient(listener));
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(UserAgentProvider.getUserAgent(activity));
        webView.setVisibility(View.VISIBLE);
        // Loading comes last so that the client, the settings and the user agent all apply to the
        // first request.
        webView.loadUrl(uri.toString());
    }
}
