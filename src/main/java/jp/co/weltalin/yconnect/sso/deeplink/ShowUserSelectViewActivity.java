/*
 * Shows a WebView page where the user picks either the deep-link user or the app's current user,
 * and returns that choice to the caller. The HTML is built from the launching extras and loaded
 * from memory, with the assets folder as its base. The page reports the choice through JavaScript
 * alert messages. The first login_src or login_dst alert finishes the activity with RESULT_OK, an
 * id of src_alias or dst_alias, and the matching yid extra copied from the launching intent.
 */
package jp.co.weltalin.yconnect.sso.deeplink;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.CustomizeViewInfo;
import jp.co.weltalin.yconnect.sso.util.LoginViewBuilder;

public class ShowUserSelectViewActivity extends Activity {
  private static final String logTag = ShowUserSelectViewActivity.class.getSimpleName();

  // WebViewで表示するView
  private WebView webView;

  /**
   * Set on the first recognised alert, so repeated alerts cannot finish the activity twice.
   */
  private boolean loginHandled = false;

  static String getLogTag() {
    return logTag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.appsso_webview_show_promotion_view);

    // ビルドバージョンが23以降はステータスバーの表示を設定する
    Bundle extras = getIntent().getExtras();
    if (Build.VERSION.SDK_INT >= 23) {
      CustomizeViewInfo viewInfo = (CustomizeViewInfo) extras.getSerializable("customViewInfo");
      if (viewInfo == null) {
        viewInfo = new CustomizeViewInfo();
        AppLogger.info(logTag, "Uncustomized view.");
      }

      int visibility = getWindow().getDecorView().getSystemUiVisibility();
      // Dark status bar icons are used only when the view info says the logo is visible. When no
      // view info was passed, a default CustomizeViewInfo decides.
      if (viewInfo.isLogoVisible()) {
        // ライトステータスバーを有効にする
        visibility = visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      } else {
        // ライトステータスバーを無効にする
        visibility = visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      }
      getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    try {
      loadPage(LoginViewBuilder.
          buildSwitchPage(getApplicationContext(), extras));
    } catch (IOException e) {
      // An empty Bundle still makes the result data non-null, so the caller treats this as a
      // cancel and not as a back press.
      finishWithResult(
          Activity.RESULT_CANCELED, new Bundle());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (webView != null) {
      // WebView timers are shared by the whole process, so they are resumed whenever this screen
      // comes back to the front.
      webView.resumeTimers();
    }
  }

  private void sendDstSelection() {
    finishWithSelection("dst_alias", "alias_dst", "yid_dst");
  }

  private void sendSrcSelection() {
    finishWithSelection("src_alias", "alias_src", "yid_src");
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @SuppressLint("SetJavaScriptEnabled")
  private void loadPage(String data) {
    WebViewClient webViewClient = new WebViewClient();
    webView = (WebView) findViewById(R.id.webview_show_promotion_view);

    if (webView == null) {
      AppLogger.error(logTag, "webView is null");
      // Finishing without setResult gives the caller RESULT_CANCELED with null data.
      finish();
      return;
    }

    // Cookieの設定
    CookieUtil.configureCookies(webView, true);
    // Passing true also removes cached files on disk, so nothing from an earlier page load is
    // reused.
    webView.clearCache(true);

    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    webView.setWebViewClient(webViewClient);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AppLogger.debug(logTag, "onJsAlert:" + message);
        if (message.equals("login_src")) {
          // web側ID選択
          if (!loginHandled) {
            loginHandled = true;
            sendSrcSelection();
          }
        } else if (message.equals("login_dst")) {
          // アプリ側ID選択
          if (!loginHandled) {
            loginHandled = true;
            sendDstSelection();
          }
        }
        // Every alert is confirmed and true is returned, so no dialog is shown and the page script
        // continues. Other messages are ignored.
        result.confirm();
        return true;
      }
    });

    // JavaScriptを有効にする
    webView.getSettings().setJavaScriptEnabled(true);

    // WebView上のJavaScriptを利用できるようresumeTimersも呼ぶ
    webView.resumeTimers();

    // HTMLをロードする
    webView.loadDataWithBaseURL("file:///android_asset/",
        data, "text/html", "utf-8", null);
  }

  private void finishWithResult(int resultCode, Bundle resultParams) {
    Intent intent = new Intent();
    intent.putExtras(resultParams);
    setResult(resultCode, intent);
    finish();
  }

  private void finishWithSelection(String id, String alias, String yid) {
    Bundle resultParams = new Bundle();
    resultParams.putString("id", id);
    Intent intent = getIntent();
    if (intent != null) {
      // Only the yid entry named by the caller's key is copied. A missing extra is stored as null.
      resultParams.putString(yid, intent.getStringExtra(yid));
    }
    finishWithResult(Activity.RESULT_OK, resultParams);
  }
}
