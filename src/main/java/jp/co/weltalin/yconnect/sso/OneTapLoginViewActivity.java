/*
 * Shows a local HTML confirmation page for one-tap login. onCreate shows the spinner, and
 * onPostCreate requests shared data. onResult sends the user to OneTapLoginActivity when there is
 * no token or no subject. Otherwise it reads the raw HTML template, and loadPage fills its
 * placeholders, configures the WebView and loads it. The page talks back only through JavaScript
 * alert messages, which onJsAlert maps to login, change of ID, settings toggle, close or delete.
 * Every child activity uses request code 1000, and its result closes this one.
 */
package jp.co.weltalin.yconnect.sso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.ConvertUtils;
import jp.co.weltalin.yconnect.signature.TokenHelper;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sdk.SharedData;
import jp.co.weltalin.yconnect.sso.logout.YidLogoutListener;
import jp.co.weltalin.yconnect.sso.shareddata.DeleteCallback;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataCallback;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataDeleter;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataGetter;

public class OneTapLoginViewActivity extends FragmentActivity implements SharedDataCallback {

    private static final String logTag = OneTapLoginViewActivity.class.getSimpleName();

    private WebView webView;

    private YJLoginManager loginManager;
    private ProgressHandler messageHandler = new ProgressHandler();

    private String html;
    /**
     * Once set, further "login" and "change" alerts are ignored for the life of this activity, so
     * a double tap starts only one flow.
     */
    private boolean actionInProgress = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.debug(logTag, "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Any result for request code 1000 closes this activity, whatever the resultCode.
        if (requestCode == 1000) {
            // 1TAPログイン完了
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoadingMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageHandler.setActivity(null);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }

        // At the first page, the back key runs alert(isSet) in the page. The value comes back
        // through onJsAlert, where "true" toggles settings and "false" closes. Returns false
        // without calling super.
        if (webView != null && !webView.canGoBack()) {
            webView.loadUrl("javascript:alert(isSet)");
            return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        messageHandler.pause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Context context = getApplicationContext();

        // The answer arrives asynchronously in onResult, which hides the spinner shown in
        // onCreate.
        new SharedDataGetter(context).requestSharedDataWithMode(
                this,
                2
        );

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            // resumeTimers resumes JavaScript timers for all WebViews in the process, not only
            // this one.
            webView.resumeTimers();
        }
        messageHandler.setActivity(this);
        messageHandler.resume();
    }

    @Override
    public void onResult(SharedData sharedData) {

        hideLoadingMessage();

        // A null result and an empty token are handled alike.
        if (sharedData == null || TextUtils.isEmpty(sharedData.getToken())) {
            // JWTが存在しない場合はID入力画面へ遷移
            startActivityForResult(new Intent(getApplicationContext(), OneTapLoginActivity.class), 1000);
            return;
        }

        final String token = sharedData.getToken();
        final String snonce = sharedData.getSnonce();
        // The subject and the payload are both taken from the same token. Only a null subject
        // stops the flow here, while yid is passed on as it is.
        final String userId = TokenHelper.getSubject(sharedData.getToken());
        final String yid = TokenHelper.getPayload(sharedData.getToken());

        if (userId == null) {
            // ユーザーIDが取得できない場合は1TAPログインへ遷移させる
            startActivityForResult(new Intent(getApplicationContext(), OneTapLoginActivity.class), 1000);
            return;
        }

        AppLogger.debug(logTag, "UserId is " + userId);

        loginManager = YJLoginManager.getInstance();

        setContentView(R.layout.appsso_webview_onetap_login_view);

        InputStream inputStream = getResources().openRawResource(R.raw.appsso_login_onetap);
        StringBuilder stringBuilder = new StringBuilder();
        // Appends "\n" after each line so the template keeps its line breaks. On IOException the
        // error is only logged: no page is loaded and the activity stays open with the spinner
        // already hidden.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;

        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            html = stringBuilder.toString();
            inputStream.close();
            bufferedReader.close();
            // loadPage rewrites the html field in place, so it needs html to be set first. A
            // second call would find the placeholders already gone.
            loadPage(userId, yid, token, snonce);

        } catch (IOException e) {
            AppLogger.error(logTag, "error=" + e.getMessage());
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage(final String userId, final String yid, final String token, final String snonce) {

        // replaceAll treats its pattern as a regex and gives "$" and "\" a special meaning in the
        // replacement. The yid is HTML-encoded and then quoted, so both characters come out
        // literally.
        html = html.replaceAll("%yid", Matcher.quoteReplacement(TextUtils.htmlEncode(yid)));
        html = html.replaceAll("%css", ConvertUtils.streamToString(getResources().openRawResource(R.raw.appsso_style)));
        html = html.replaceAll("%appsso_y129", drawableToDataUri(R.drawable.appsso_y129));
        html = html.replaceAll("%appsso_logo", drawableToDataUri(R.drawable.appsso_logo));
        // Each "_on" placeholder is replaced before its shorter prefix. For "%appsso_proceed_on",
        // replacing "%appsso_proceed" first would swap in the plain image and leave a stray "_on"
        // after it.
        html = html.replaceAll("%appsso_proceed_on", drawableToDataUri(R.drawable.appsso_proceed_on));
        html = html.replaceAll("%appsso_proceed", drawableToDataUri(R.drawable.appsso_proceed));
        html = html.replaceAll("%appsso_switch_on", drawableToDataUri(R.drawable.appsso_switch_on));
        html = html.replaceAll("%appsso_switch", drawableToDataUri(R.drawable.appsso_switch));
        html = html.replaceAll("%appsso_delete_on", drawableToDataUri(R.drawable.appsso_delete_on));
        html = html.replaceAll("%appsso_delete", drawableToDataUri(R.drawable.appsso_delete));
        html = html.replaceAll("%appsso_setting_on", drawableToDataUri(R.drawable.appsso_setting_on));
        html = html.replaceAll("%appsso_setting", drawableToDataUri(R.drawable.appsso_setting));

        // Setting a plain WebViewClient keeps navigation inside this WebView instead of handing
        // links to another app.
        WebViewClient webViewClient = new WebViewClient();

        webView = (WebView) findViewById(R.id.webview_onetap_login_view);
        // Without the view from the layout, the activity closes rather than continuing with no
        // page.
        if (webView == null) {
            AppLogger.error(logTag, "webView is null");
            finish();
            return;
        }

        CookieUtil.configureCookies(webView, true);
        webView.clearCache(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                AppLogger.debug(logTag, "onJsAlert:" + message);

                switch (message) {
                    case "login":
                        if (!actionInProgress) {
                            actionInProgress = true;
                            relaunchWithToken(token, snonce);
                        }
                        break;
                    case "change":
                        if (!actionInProgress) {
                            actionInProgress = true;
                            launchYidLogin();
                        }
                        break;
                    case "true":
                        // Sends control back to the page, whose tglSetting function toggles the
                        // settings view.
                        webView.loadUrl("javascript:tglSetting()");
                        break;
                    case "false":
                        finish();
                        break;
                    case "delete":
                        AlertDialog.Builder aBuilder = new AlertDialog.Builder(OneTapLoginViewActivity.this);
                        aBuilder.setTitle("確認");
                        aBuilder.setMessage("端末に保存されているログイン情報が削除されます。"
                                + "\nYahoo! JAPAN提供アプリでログインする際に再度IDおよびパスワードの入力が求められます。"
                        );
                        aBuilder.setPositiveButton("削除する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The steps chain in order: delete shared data, then log out
                                // userId, then open OneTapLoginActivity. The same launch follows
                                // success or failure of the logout.
                                new SharedDataDeleter(getApplicationContext()).deleteSharedData(new DeleteCallback() {
                                    @Override
                                    public void onDeleted() {
                                        final Context context = getApplicationContext();
                                        loginManager.logoutYid(context, userId, new YidLogoutListener() {
                                            @Override
                                            public void onLogoutSuccess() {
                                                Intent intent = new Intent(context, OneTapLoginActivity.class);
                                                startActivityForResult(intent, 1000);
                                            }

                                            @Override
                                            public void onLogoutFailure() {
                                                Intent intent = new Intent(context, OneTapLoginActivity.class);
                                                startActivityForResult(intent, 1000);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        aBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        aBuilder.setCancelable(true);
                        AlertDialog alert = aBuilder.create();
                        alert.show();
                        break;
                }
                result.confirm();
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        // JavaScript is needed for both directions of the alert bridge and for the javascript:
        // URLs loaded from native code.
        settings.setJavaScriptEnabled(true);
        webView.resumeTimers();

        // Images are inlined as data URIs. With this base URL, any other relative references
        // resolve under the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

    }

    /**
     * Passes the token and snonce as the extras OneTapLoginActivity reads in onPostCreate. It then
     * closes this activity right away instead of waiting for the result.
     */
    private void relaunchWithToken(String token, String snonce) {
        Intent intent = new Intent(OneTapLoginViewActivity.this, OneTapLoginActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("snonce", snonce);
        startActivityForResult(intent, 1000);
        OneTapLoginViewActivity.this.finish();
    }

    /**
     * Uses request code 1000, so the result of the ID login also closes this activity.
     */
    private void launchYidLogin() {
       loginManager.startLoginActivity(this, 1000);
    }

    private void hideLoadingMessage() {
        // 2: ローディング非表示
        messageHandler.sendMessage(messageHandler.obtainMessage(2));
    }

    /**
     * Unlike the base class version, no message text is attached to code 1.
     */
    private void showLoadingMessage() {
        // 1: ローディング表示
        messageHandler.sendMessage(messageHandler.obtainMessage(1));
    }

    /**
     * DrawableリソースをData URISchemeの形式で取得します
     *
     * @param resourceId リソースID
     * @return 画像リソースのData URIScheme
     */
    private String drawableToDataUri(int resourceId) {
        return ConvertUtils.resourceToDataUri(getApplicationContext(), resourceId);
    }


}
