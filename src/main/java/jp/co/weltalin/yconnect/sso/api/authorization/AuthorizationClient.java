/*
 * Runs an authorization request in a hidden WebView inside a caller's activity and turns the
 * redirect into an AuthorizationResult. loadAuthorizationPage installs the layout, hands the
 * current AuthorizationListener to a new AuthorizationWebViewClient and loads the URI. That client
 * watches the page flow, calls buildAuthorizationResult when the redirect URI is reached, and
 * reports success or error through the listener. onCreate, used when this class runs as an
 * activity, configures cookies on a temporary WebView and resumes WebView timers.
 */
package jp.co.weltalin.yconnect.sso.api.authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationCodeResponse;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.sso.util.UserAgentProvider;
import jp.co.weltalin.yconnect.sdk.R;

/**
 * 認可リクエストを処理する中間層です。
 */
@SuppressLint("SetJavaScriptEnabled")
public class AuthorizationClient extends FragmentActivity {

    private static final String TAG = AuthorizationClient.class.getSimpleName();

    private AuthorizationListener listener;

    public AuthorizationClient(AuthorizationListener listener) {

        this.listener = listener;
    }

    /**
     * 認可画面をWebViewに表示する。
     *
     * @param appCompatActivity WebViewを表示するActivity
     * @param uri 認可URL
     */
    public void loadAuthorizationPage(Activity appCompatActivity, Uri uri) {

        // setContentView replaces the whole content of the given activity with the authorization
        // layout.
        appCompatActivity.setContentView(R.layout.appsso_webview_authorization);

        // The listener is captured here, so a later clearListener does not reach a client that was
        // already created.
        AuthorizationWebViewClient client = new AuthorizationWebViewClient(listener);

        WebView webView = appCompatActivity.findViewById(R.id.appsso_webview_authorization);
        // If the layout has no such WebView, an error with a null message is reported and nothing
        // is loaded.
        if (webView == null) {
            AppLogger.error(TAG, "webView is null");
            listener.onError(null);
            return;
        }
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears the disk cache, so the authorization page is fetched fresh.
        webView.clearCache(true);
        String useragent = UserAgentProvider.getUserAgent(appCompatActivity);
        webView.getSettings().setUserAgentString(useragent);
        // WebViewは表示せずに読み込む
        webView.setVisibility(View.GONE);
        webView.loadUrl(uri.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            WebView webView = new WebView(this);
            CookieUtil.configureCookies(webView, true);
            // resumeTimers works process-wide, so it restarts timers for all WebViews, not just
            // this temporary one.
            webView.resumeTimers();
        }
    }

    /**
     * AuthorizationListenerを登録解除します。
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * 認可レスポンスから AuthorizationResult を作ります。
     *
     * @param uri 認可レスポンスのURI
     * @param redirectUri AuthorizationWebViewClient で渡されたリダイレクトURI
     * @param tokenHolderIdToken TokenHolderから取得したID_TOKEN
     * @throws AuthorizationException
     * @return AuthorizationResult 認可結果
     */
    public static AuthorizationResult buildAuthorizationResult(Uri uri, String redirectUri, String tokenHolderIdToken) throws AuthorizationException {
        // The constructor parses the redirect and may throw AuthorizationException, which is
        // passed up to the caller; the code, ID token and service URL are copied into the result
        // as returned.
        AuthorizationCodeResponse response = new AuthorizationCodeResponse(uri, redirectUri, tokenHolderIdToken);
        String code = response.getCode();
        String idToken = response.getIdToken();
        String serviceUrl = response.getServiceUrl();

        return new AuthorizationResult(code, idToken, serviceUrl);
    }
}
