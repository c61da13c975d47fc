/*
 * Shows the login promotion page and acts on the user's choice. onCreate builds the page HTML from
 * the intent extras and loads it into a WebView with JavaScript enabled. The page signals a choice
 * through a JavaScript alert whose message is "login" or "skip". Login starts the login activity
 * with request code 1000 and closes this activity when that one returns; skip closes it at once.
 * Each successful setup records the display time in AppLoginDataStore, and page views and clicks
 * go to the LoginEventListener when one is registered.
 */
package jp.co.weltalin.yconnect.sso;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.ult.UltEvent;
import jp.co.weltalin.yconnect.core.ult.YConnectUlt;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.util.LoginViewBuilder;

/**
 * ログインプロモーションダイアログを表示させるアクティビティです。
 */
public class ShowPromotionViewActivity extends Activity {

    /**
     * Set by the first "login" or "skip" alert. Later alerts of either kind are only confirmed, so
     * a repeated tap cannot start two logins or skip after login was chosen.
     */
    private boolean actionDone = false;

    private static final String logTag = ShowPromotionViewActivity.class.getSimpleName();
    /** WebView */
    private WebView webView;

    /**  HTMLの内容 */
    private String htmlContent;

    /** ログイン管理クラス */
    private YJLoginManager loginManager;

    /**
     * デバックログ用ログタグ文字列を取得します。
     * @return ログ用ログタグ文字列
     */
    static String getLogTag(){
        return logTag;
    }

    /**
     * WebViewをセットアップする
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupWebView() {

        // Needs htmlContent to be filled first, which onCreate does just before calling this. If
        // the layout has no WebView, the activity finishes and the display time is not recorded.
        WebViewClient client = new WebViewClient();

        webView = (WebView) findViewById(R.id.webview_show_promotion_view);
        /** WebViewのnullチェック */
        if(webView == null){
            AppLogger.error(logTag, "webView is null");
            finish();
            return;
        }
        CookieUtil.configureCookies(webView, true);

        /** キャッシュを削除 */
        webView.clearCache(true);

        /** スクロールバーを内側に重ねて表示する */
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        /*
         * WebViewClientやWebChromeClientのインスタンスを生成し、セットします。
         */
        webView.setWebViewClient(client);

        /* JavaScriptからのアクションを受け取ります */
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                AppLogger.debug(getLogTag(), "onJsAlert:" + message);
                if(message.equals("login")) {
                    if(!actionDone) { // ログインを選択した
                        actionDone = true;
                        sendUltEvent("contents", "login");
                        launchLogin();
                    }
                } else if(message.equals("skip")) {
                    if(!actionDone) { // スキップを選択した
                        actionDone = true;
                        sendUltEvent("nav", "skip");

                        closeActivity();
                    }
                }

                // The alert must be confirmed, or the page's script stays blocked. Returning true
                // tells the WebView the alert was handled, so no native dialog appears, even for
                // messages other than login or skip.
                result.confirm();
                return true;
            }
        });

        // タイマーを再開する
        webView.resumeTimers();
        // JavaScriptの有効化を行う
        webView.getSettings().setJavaScriptEnabled(true);
        // The app's asset folder is the base URL, so relative references in the generated HTML
        // load from the assets.
        webView.loadDataWithBaseURL("file:///android_asset/",  htmlContent,"text/html", "utf-8", null);

        // ログインプロモーション表示時刻更新
        AppLoginDataStore appLoginDataStore = new AppLoginDataStore(getApplicationContext());
        // Stored as the millisecond count in decimal text, which getLoginPromotionDisplayTime
        // returns as-is. It is written when loading starts, before the user picks anything.
        String currentTime = String.valueOf(System.currentTimeMillis());
        AppLogger.debug(logTag, "currentTime : " + currentTime);
        appLoginDataStore.setLoginPromotionDisplayTime(currentTime);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code closes the promotion once the login activity launched with request code
        // 1000 returns. Other request codes leave it open.
        if(requestCode == 1000) {
            // ログイン画面から戻ったので、Activityを閉じる
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        /** Activityの初期化を行う */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appsso_webview_show_promotion_view);
        // Must be set before sendPromotionUlt, which reads the listener from it.
        loginManager = YJLoginManager.getInstance();

        sendPromotionUlt();

        AppLogger.info(logTag, "Request promotion login.");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        /* インテントにカスタム用オブジェクトが無い場合は、デフォルトの設定で処理する */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Only Android M and later read the customization, since the light status bar flag
            // exists from that API level; older versions skip the whole block.
            CustomizeViewInfo customizeViewInfo = (CustomizeViewInfo) extras.getSerializable("customViewInfo");
            if(customizeViewInfo == null){
                // カスタム用オブジェクトが無い場合は、デフォルトで処理する。
                customizeViewInfo = new CustomizeViewInfo();
                AppLogger.info(logTag, "Uncustomized view.");
            }

            // Only the light status bar bit changes: OR sets it when the logo is visible, and AND
            // with its complement clears it, leaving the other flags as they were.
            int visibility = getWindow().getDecorView().getSystemUiVisibility();

            // ステータスバーのライト表示を切り替える
            if(customizeViewInfo.isLogoVisible()){
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }else {
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            getWindow().getDecorView().setSystemUiVisibility(visibility);

        }

        /*
         * ログインプロモーションのHTMLの内容を格納する。
         * ここで取得されたHTMLを読み込んで、ログインプロモーションを表示する。
         */
        try {
            // An IOException while building the page closes the activity before setupWebView runs,
            // so nothing is shown or recorded.
            htmlContent = LoginViewBuilder.buildPromotionPage(getApplicationContext(), extras);
            setupWebView();
        } catch (IOException e) {
            closeActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers are global to the process, so they are resumed each time this screen
        // returns to the foreground.
        if(webView != null)  webView.resumeTimers();
    }

    private void sendPromotionUlt() {
        if(loginManager.getLoginEventListener() == null) {
            return;
        }

        // The page view lists the nav/skip and contents/login pairs that sendUltEvent later
        // reports as clicks.
        HashMap<String, String> params = YConnectUlt.buildPageParams("promotion", YJLoginManager.getUltStatus(this));

        List<UltEvent> event = new ArrayList<UltEvent>();

        UltEvent skipEvent = new UltEvent("nav");
        skipEvent.addParam("skip", "0");
        event.add(skipEvent);

        UltEvent loginEvent = new UltEvent("contents");
        loginEvent.addParam("login", "0");
        event.add(loginEvent);
        loginManager.getLoginEventListener().onUltPageView(params, event);
    }

    /**
     * ログインを開始するアクティビティを起動します。
     */
    private void launchLogin() {
        YJLoginManager.getInstance().startLoginActivity(this, 1000);
    }

    private void sendUltEvent(String section, String index) {
        if(loginManager.getLoginEventListener() == null) {
            return;
        }

        loginManager.getLoginEventListener().onUltClick(section, index, "0");
    }
}
