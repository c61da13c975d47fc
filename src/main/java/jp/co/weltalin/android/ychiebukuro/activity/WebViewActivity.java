/*
 * Hosts an in-app browser: it loads homeUrl in a WebView with JavaScript, DOM storage and
 * third-party cookies enabled, and routes every navigation through shouldOverrideUrlLoading. Links
 * that are not http(s) are handed to other apps. Sign-in pages are stopped and replaced by
 * loginManager's screens, and the login listener later reloads doneUrl, which is captured from the
 * intercepted page's ".done" query. A page's file input is served through the shared
 * filePathCallback and photoUri fields across onShowFileChooser, onRequestPermissionsResult and
 * onActivityResult, and exactly one of those paths must answer each request. setupViews
 * dereferences the view fields, so it may only run after they are bound.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.common.util.UserAgentUtils;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.LoginEventAdapter;

@SuppressLint("Registered")
public class WebViewActivity extends BaseActivity {

    /**
     * 選択した画像のuri
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Uri returned by launchImagePicker; onActivityResult uses it as the chosen image when the
     * result Intent carries no data Uri.
     */
    private Uri photoUri;

    /**
     * Both login request codes come back through onActivityResult: the login-page flow ends in a
     * reload, and the zero-tap flow returns to the site top if the user is still signed out.
     */
    private static final int REQUEST_CODE_YJ_LOGIN_MAINTENANCE = 10003;
    private static final int REQUEST_CODE_YJ_LOGIN_ZERO_TAP = 10027;

    /**
     * Matched in onRequestPermissionsResult, while IMAGE_REQUEST_CODE is matched in
     * onActivityResult for the picker result.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int IMAGE_REQUEST_CODE = 10008;

    WebView webView;

    ProgressBar progressBar;

    ImageButton stopButton;

    ImageButton reloadButton;

    ImageButton backButton;

    ImageButton forwardButton;

    TextView titleView;

    /**
     * First page loaded by setupViews and the initial title text; it may be replaced by the
     * "loadUrl" extra before setupViews runs.
     */
    String homeUrl = "https://m.weltalin.co.jp";

    private YJLoginManager loginManager;
    /**
     * Set only when a login page is intercepted, holding the decoded ".done" value, or null when
     * the query has no such key; it is loaded by the login listener after sign-in.
     */
    private String doneUrl;

    /**
     * Splits the query on "&" and then on "=", keeps only the text between the first and second
     * "=", does not percent-decode, and lets a later duplicate key overwrite an earlier one; for
     * "?a=1&b&c=x=y" the result is a→"1", b→"", c→"x".
     */
    private Map<String, String> parseQuery(String url) {
        Map<String, String> queries = new HashMap<>();
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            // URLが正常に取得できなかった場合には、空のmapを返却する.
            return queries;
        }

        // queryが無い場合には、空のmapを返却する.
        String query = u.getQuery();
        if (query == null) {
            return queries;
        }

        final String[] pairs = query.split("&");

        for (String pair : pairs) {
            final String[] kv = pair.split("=");
            queries.put(kv[0], kv.length > 1 ? kv[1] : "");
        }

        return queries;
    }

    /**
     * Back-button handler: steps back only when history exists and otherwise does nothing, unlike
     * onBackPressed, which closes the screen.
     */
    void checkLogin() {
        // 戻るボタンタップ
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    void onHomeClick() {
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    void setupViews() {
        titleView.setText(homeUrl);

        // YJLoginManagerの取得
        loginManager = YJLoginManager.getInstance();

        // YJLoginManagerのイベント登録
        loginManager.setLoginEventListener(new LoginEventAdapter() {

            @Override
            public void onLoginTypeSelected(SSOLoginTypeDetail loginTypeDetail) {
                if (loginTypeDetail == SSOLoginTypeDetail.ZERO_TAP_LOGIN
                        || loginTypeDetail == SSOLoginTypeDetail.LOGIN_ANOTHER_ACCOUNT) {
                    // ログイン完了後ログイン前のurlに遷移
                    loadDoneUrl();
                }
            }

            private void loadDoneUrl() {
                webView.loadUrl(doneUrl);
            }
        });

        // Third-party cookies are enabled for this WebView instance only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(UserAgentUtils.getUserAgent(this));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The title is set again when progress reaches 100; both history buttons are
                // recoloured here on every page start.
                titleView.setText(view.getTitle());
                setButtonEnabled(forwardButton, webView.canGoForward());
                setButtonEnabled(backButton, webView.canGoBack());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //優先的に intent を処理
                if (handleExternalUrl(view, url)) return true;

                //ログインへ遷移
                if (YJLoginManager.isFidoSignUrl(url)) {
                    // Loading is stopped because the zero-tap screen takes over; its outcome is
                    // handled under REQUEST_CODE_YJ_LOGIN_ZERO_TAP.
                    loginManager.startZeroTapLoginActivity(WebViewActivity.this, REQUEST_CODE_YJ_LOGIN_ZERO_TAP);
                    webView.stopLoading();
                    return true;
                }

                if (new jp.co.weltalin.yconnect.sso.util.RedirectUrlParser(url).isLoginPage()) {
                    // ログイン判定。ログイン成功後の復帰先を変更する。
                    // ログイン画面を立ち上げるので、　このタイミングで webView を停止しておく.
                    webView.stopLoading();
                    // The ".done" parameter is still percent-encoded inside the login URL, hence
                    // the UTF-8 decode below; if it is absent, doneUrl stays null.
                    Map<String, String> queries = parseQuery(url);
                    // ログイン完了後ログイン前のurlに遷移されるようdoneUrlを取得
                    doneUrl = queries.get(".done");
                    if (!TextUtils.isEmpty(doneUrl)) {
                        try {
                            // URLデコード
                            doneUrl = URLDecoder.decode(doneUrl, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            doneUrl = "https://m.weltalin.co.jp";
                        }
                    }
                    // Returning true keeps the WebView off the login page itself.
                    loginManager.startLoginActivity(WebViewActivity.this,
                                             REQUEST_CODE_YJ_LOGIN_MAINTENANCE);
                    // ログイン後はactivityResultにてハンドリングする.
                    return true;
                }
                // Ordinary http(s) pages that match neither login check get the default handling,
                // so the WebView loads them.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress update shows the bar and the stop button, so a reload or a new
                // navigation flips the toolbar back to loading state.
                stopButton.setVisibility(View.VISIBLE);
                reloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // The animated overload of setProgress exists only from API 24 (N), so older
                // devices use the plain setter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(newProgress, true);
                } else {
                    progressBar.setProgress(newProgress);
                }
                if (newProgress == 100) {
                    // The bar is hidden 100 ms later so the full bar stays visible briefly; the
                    // Handler is bound to the UI thread, where WebChromeClient callbacks run.
                    new Handler().postDelayed(() -> progressBar.setVisibility(View.GONE), 100);
                    stopButton.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    titleView.setText(view.getTitle());
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                WebViewActivity.this.filePathCallback = filePathCallback;
                if (ContextCompat.checkSelfPermission(WebViewActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    ActivityCompat.requestPermissions(WebViewActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    // Permission has already been granted
                    //画像を選択
                    photoUri = launchImagePicker(IMAGE_REQUEST_CODE);
                }
                return true;
            }
        });

        webView.loadUrl(homeUrl);
    }

    /**
     * Forward-button handler: advances only when forward history exists.
     */
    void refreshUserData() {
        if (this.webView.canGoForward()) {
            this.webView.goForward();
        }
    }

    /**
     * Reload-button handler; it is also the retry action passed to refreshAndRetry after login.
     */
    void subscribeMaintenance() {
        this.webView.reload();
    }

    /**
     * Stop-button handler: halts the current page load.
     */
    void startPushRegistration() {
        this.webView.stopLoading();
    }

    /**
     * ログイン・画像選択からの復帰
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch forwards the result to super before handling it.
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                super.onActivityResult(requestCode, resultCode, data);
                // A cancelled picker still has to answer the WebView, so it receives null.
                if (resultCode != RESULT_OK) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                    return;
                }
                //画像を選択
                Uri result;
                // The returned data Uri is preferred; otherwise photoUri is used, and the page
                // always receives a one-element array.
                if (data != null && data.getData() != null) {
                    result = data.getData();
                } else {
                    result = photoUri;
                }
                Uri[] results = new Uri[1];
                results[0] = result;
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
                break;
            case REQUEST_CODE_YJ_LOGIN_MAINTENANCE:
                super.onActivityResult(requestCode, resultCode, data);
                // After the login-page flow, subscribeMaintenance (a WebView reload) is handed to
                // refreshAndRetry.
                refreshAndRetry(this::subscribeMaintenance);
                break;
            case REQUEST_CODE_YJ_LOGIN_ZERO_TAP:
                super.onActivityResult(requestCode, resultCode, data);
                // ログインされていない場合トップへ遷移
                if (!YJLoginManager.isLoggedIn(WebViewActivity.this)) {
                    webView.loadUrl("https://m.weltalin.co.jp");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the screen only when no history is left.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE_REQUEST_CODE:
                // An empty grantResults array (an interrupted request) is treated like a denial,
                // and the pending chooser gets null.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // selfPermissionGranted
                    //画像を選択
                    photoUri = launchImagePicker(IMAGE_REQUEST_CODE);
                } else {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                break;
        }
    }

    /**
     * Enabled buttons are orange and clickable; disabled ones are grey and ignore taps.
     */
    private void setButtonEnabled(ImageButton button, boolean isEnable) {
        if (isEnable) {
            button.setColorFilter(getResources().getColor(R.color.deep_orange));
            button.setClickable(true);
        } else {
            button.setColorFilter(getResources().getColor(R.color.dark_grey));
            button.setClickable(false);
        }
    }

    /**
     * http/https 以外のURLを外部アプリで開く。intent 形式で開けるアプリが無い場合はフォールバックURLをWebViewで開く
     *
     * @return true:処理済み、false:通常のURLとしてWebViewで読み込む.
     */
    private boolean handleExternalUrl(WebView view, String url) {
        // Returning false lets http(s) URLs continue to the login checks and normal loading.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // 通常のURLの場合は処理しない
            return false;
        }

        Uri uri = Uri.parse(url);

        final PackageManager packageManager = getPackageManager();

        // Mail と tel を処理
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
            return true;
        }

        // intent 形式の処理
        if (url.startsWith("intent:")) {
            try {
                // Component and selector are cleared so the parsed intent resolves only through
                // its action, data and categories; when nothing resolves, the page's
                // "browser_fallback_url" extra, if any, is loaded instead.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(getPackageManager()) == null) {
                    String fallbackUrl
                            = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl);
                    }
                } else {
                    startActivity(intent);
                }
                return true;
            } catch (URISyntaxException e) {

                // 解析できない intent はエラー表示
                Toast.makeText(view.getContext(),
                        R.string.activity_web_view_load_error, Toast.LENGTH_LONG)
                        .show();
                return true;
            }
        }
        // Other schemes that no app can open are still reported as handled, so the WebView never
        // tries to load them.
        return true;
    }
}
