/*
 * Runs a login started from a deep link that carries a dlToken and an snonce. checkAppLoginState
 * compares the user named in dlToken with the currently logged-in user. The same user ends at
 * once; a different user opens ShowUserSelectViewActivity (request 200) unless isForce is set; a
 * forced or logged-out case starts the slogin loader. A successful slogin fetches shared data and
 * then runs a web LoginFlow with prompt none, which ends in onLoginFinished. Failures fall back to
 * the regular login screen via request 201, and any result from that screen finishes this activity
 * as a success.
 */
package jp.co.weltalin.yconnect.sso.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.yconnect.core.ult.UltEvent;
import jp.co.weltalin.yconnect.core.ult.UltLogger;
import jp.co.weltalin.yconnect.core.ult.YConnectUlt;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import jp.co.weltalin.yconnect.sdk.SharedData;
import jp.co.weltalin.yconnect.sso.LoginBaseActivity;
import jp.co.weltalin.yconnect.sso.LoginFlow;
import jp.co.weltalin.yconnect.sso.SSOLoginEventNotifier;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.YJLoginException;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataCallback;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataGetter;
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginCallbacks;
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginListener;

public class DeepLinkLoginActivity extends LoginBaseActivity
    implements SloginListener {
  private static final String logTag = DeepLinkLoginActivity.class.getSimpleName();

  /**
   * dlToken and snonce survive recreation through onSaveInstanceState. isForce does not, since
   * only checkAppLoginState reads it and that runs on a fresh start only.
   */
  private String dlToken;
  private String snonce;
  private boolean isForce;

  // DLログイン時のログインフローのヘルパー
  private LoginFlow webLoginHelper;

  private YJLoginManager loginManager;
  private UltLogger ultLogger;

  private void showLoginToast() {
    // Only starts the web login with prompt none. It is called once shared data has been fetched
    // after slogin succeeds.
    startWebLogin("none");
  }

  private void startDeepLinkLoader() {
    // DeepLinkLogin開始
    Bundle args = new Bundle();
    args.putString("idToken", dlToken);
    args.putString("snonce", snonce);
    args.putString("loginType",
        "deeplink");
    args.putString("redirectUri", loginManager.getRedirectUri());
    args.putString("clientId", loginManager.getClientId());
    args.putString("sdk",
        YJLoginManager.getSdkVersion());
    args.putSerializable("loginTypeDetail",
        getLoginType());
    args.putInt("version", 2);
    SloginCallbacks callbacks = new SloginCallbacks(this.getApplicationContext(), this);
    LoaderManager loaderManager = LoaderManager.getInstance(this);
    // Loader id 0 is the id that onSuccess and onError destroy. initLoader reuses a loader that
    // already exists under that id instead of creating a new one.
    loaderManager.initLoader(0, args, callbacks);
  }

  private void checkAppLoginState() {
    // This may be null when no one is logged in. It is only dereferenced in the logged-in branch
    // below.
    IdToken currentIdToken = TokenStorage.getInstance().loadLoginIdToken(getApplicationContext());
    DeepLinkToken deepTokenIdToken;

    try {
      // A token that is not three dot-separated parts, or whose payload cannot be read, ends the
      // login here.
      deepTokenIdToken = new DeepLinkToken(dlToken);
    } catch (IdTokenException e) {
      AppLogger.info(logTag, e.getMessage());
      finishLogin(true, false);
      return;
    }

    if (YJLoginManager.isLoggedIn(this)) {
      // Compares YIDs ignoring letter case, so IDs that differ only in case count as the same
      // user.
      boolean isDifferentUser = DeepLinkUserChecker
          .isDifferentUser(currentIdToken, deepTokenIdToken);

      // DLログインが指定するユーザーと現在のユーザーが同一ユーザーの場合
      if (!isDifferentUser) {
        AppLogger.info(logTag,
            "App userID equals DeepLink userID. Therefore, do nothing");
        ultLogger.sendEvent(
            "compare",
            "same");
        finishLogin(true, false);
        return;
      }

      // DLログインが指定するユーザーと現在のユーザーが異なるユーザーの場合
      // 1). DLがユーザー選択画面を利用しない場合（forceオプションを指定しない場合）
      if (!isForce) {
        AppLogger.info(logTag, "App userID is different from DeepLink userID.");
        ultLogger.sendEvent(
            "compare",
            "different");
        // Source is the deep-link user and destination is the app's current user. These become the
        // src and dst choices the select screen returns.
        startUserSelect(
            deepTokenIdToken.getAlias(),
            deepTokenIdToken.getUserId(),
            currentIdToken.getAlias(),
            currentIdToken.getYid());
        return;
      } else {
        // 2). DLがユーザー選択画面を強制的に利用する場合（forceオプションを指定した場合）
        AppLogger.info(logTag, "Force DeepLink using DeepLink userID.");
        ultLogger.sendEvent(
            "force",
            "different");
        startDeepLinkLoader();
        return;
      }
    }
    // Reached only when no user is logged in, so there is nothing to compare and slogin starts
    // directly.
    ultLogger.sendEvent(
        "compare",
        "none");
    AppLogger.info(logTag, "App user is not login.");
    startDeepLinkLoader();
  }

  private WebView getWebView() {
    WebView webView = null;
    // webLoginHelper exists only after startWebLogin, so before that null is returned.
    if (webLoginHelper != null) {
      webView = webLoginHelper.getWebView();
    }
    return webView;
  }

  private boolean hasValidParams(String idToken, String snonce) {
    return idToken != null && snonce != null &&
        idToken.length() != 0 && snonce.length() != 0;
  }

  private void handleUserSelectResult(int resultCode, Intent data) {
    // DLユーザー選択画面でのキャンセル
    if (resultCode == Activity.RESULT_CANCELED && data != null) {
      ultLogger.sendEvent(
          "select",
          "error");
      loginManager.startLoginActivity(this,
          201);
      return;
    }

    // ユーザー選択画面が未選択で戻ってきた場合（物理キーの戻るなど）を考慮する。
    if (data == null) {
      ultLogger.sendEvent(
          "select",
          "back");
      AppLogger.info(logTag, "UserID is not selected. Therefore, do nothing.");
      // A back press on the select screen finishes it without a result, which gives null data. The
      // login step is reported and this activity ends with both flags false.
      SSOLoginEventNotifier loginEventNotifier =
          YJLoginManager.getInstance().getLoginEventNotifier();
      if (loginEventNotifier != null) {
        loginEventNotifier.notifyLoginStep();
      }
      finishLogin(false, false);
      return;
    }

    // ユーザー選択画面の結果を取得する
    Bundle b = data.getExtras();
    // The select screen puts src_alias or dst_alias under id. Anything other than dst_alias is
    // treated as the web-side choice.
    if ("dst_alias".equals(b.getString("id"))) {
      // アプリ側のIDが選択された場合
      ultLogger.sendEvent(
          "select",
          "app");
      // For the app-side user the answer of canSwitchAccount is ignored, and the current login is
      // kept either way.
      selectAliasAccount(
          b.getString("yid_dst"),
          false,
          "contents",
          "skip");
      AppLogger.info(logTag, "App userID is selected. Therefore, do nothing.");
      finishLogin(true, false);
    } else {
      // WEB側のIDが選択された場合
      ultLogger.sendEvent(
          "select",
          "web");
      // If the host accepts the switch to the deep-link user, login ends as successful. Otherwise
      // a loading message is shown and slogin runs for that user.
      if (selectAliasAccount(
          b.getString("yid_src"),
          true,
          "contents",
          "dllogin")) {
        finishLogin(true, true);
      } else {
        // ローディング表示してDLログインを行う
        showLoadingMessage();
        startDeepLinkLoader();
      }
    }
  }

  private void startUserSelect(String alias_src, String yid_src,
                               String alias_dst, String yid_dst) {
    hideLoadingMessage();
    // Sends the page view with the dllogin and skip link entries, which selectAliasAccount later
    // reports clicks on.
    sendUltData();
    Intent intent = new Intent(this, ShowUserSelectViewActivity.class);
    intent.putExtra("customViewInfo", loginManager.getCustomizeViewInfo());
    intent.putExtra("alias_src", alias_src);
    intent.putExtra("yid_src", yid_src);
    intent.putExtra("alias_dst", alias_dst);
    intent.putExtra("yid_dst", yid_dst);
    startActivityForResult(intent, 200);
  }

  private boolean selectAliasAccount(String userId, boolean isWeb,
                                     String ultLinkPosition, String ultClickLinkValue) {
    // Without a notifier no switch can be requested, so false is returned and no click event is
    // sent.
    if (loginManager.getLoginEventNotifier() == null) {
      return false;
    }
    boolean result = loginManager.getLoginEventNotifier().canSwitchAccount(userId, isWeb);
    loginManager.getLoginEventNotifier().sendUltSectionClick(
        ultLinkPosition,
        ultClickLinkValue,
        "0");
    return result;
  }

  private void finishLoginFlow(int requestCode, Intent data) {
    // Reached for any result of the login screen started with request 201. requestCode and data
    // are not read.
    finishLogin(true, true);
  }

  @Override
  public void onError(String errorCode) {
    AppLogger.info(logTag, "Slogin failed.");
    LoaderManager loaderManager = LoaderManager.getInstance(this);
    // Destroying loader 0 stops its result from being delivered again and lets a later initLoader
    // with id 0 start afresh.
    loaderManager.destroyLoader(0);
    loginManager.startLoginActivity(this,
        201);
  }

  @Override
  public void onLoginFinished() {
    finishLogin(true, true);
  }

  @Override
  public void onSuccess() {
    AppLogger.info(logTag, "Slogin success.");
    LoaderManager loaderManager = LoaderManager.getInstance(this);
    loaderManager.destroyLoader(0);

    SharedDataGetter sharedDataGetter =
        new SharedDataGetter(this.getApplicationContext());
    sharedDataGetter.requestSharedData(new SharedDataCallback() {
      @Override
      public void onResult(SharedData sharedData) {
        // An empty or missing shared ID leaves the stored value unchanged, and the web login
        // starts either way.
        if (sharedData != null && !TextUtils.isEmpty(sharedData.getSharedId())) {
          loginManager.setSharedId(sharedData.getSharedId());
        }
        showLoginToast();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // どのユーザーを使ってログインするか選択
      case 200:
        handleUserSelectResult(resultCode, data);
        break;

      case 201:
        finishLoginFlow(requestCode, data);
        break;

      default:
        break;
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyUp(keyCode, event);
    }

    WebView webView = getWebView();

    // Returning false leaves the key unconsumed, so the activity's normal back handling runs.
    if (webView == null) {
      return false;
    }

    // Back first walks the WebView's history. Only at its first page does it leave for the regular
    // login screen.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      loginManager.startLoginActivity(this,
          201);
    }
    return true;
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // These are set on every creation, including recreation, because callbacks that arrive later
    // use both of them.
    loginManager = YJLoginManager.getInstance();
    ultLogger = new UltLogger(this,
        loginManager.getClientId());
    // Only a fresh start validates the extras and runs the user check. After recreation just the
    // two tokens are restored and the flow is not restarted.
    if (savedInstanceState == null) {
      Bundle b = getIntent().getExtras();
      dlToken = b.getString("dlToken");
      snonce = b.getString("snonce");
      isForce = b.getBoolean("isForce");
      if (!hasValidParams(dlToken, snonce)) {
        AppLogger.info(logTag, "dlToken or dlSnonce is invalid.");
        finishLogin(true, false);
        return;
      }
      checkAppLoginState();
    } else {
      dlToken = savedInstanceState.getString("dlToken");
      snonce = savedInstanceState.getString("snonce");
    }
  }

  @Override
  protected SSOLoginTypeDetail getLoginType() {
    return SSOLoginTypeDetail.DEEP_LINK_LOGIN;
  }

  @Override
  public void onLoginError(YJLoginException loginError) {
    if ("interaction_required".equals(loginError.getError())) {
      // 再試行時はpromptを指定しない
      startWebLogin("");
    } else {
      loginManager.startLoginActivity(this,
          201);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle b) {
    b.putString("dlToken", dlToken);
    b.putString("snonce", snonce);
    super.onSaveInstanceState(b);
  }

  private void startWebLogin(String promptType) {
    webLoginHelper = new LoginFlow(
        this,
        this,
        promptType,
        getLoginType());
    webLoginHelper.startLogin();
  }

  private void sendUltData() {
    if (loginManager.getLoginEventNotifier() == null) {
      return;
    }
    HashMap<String, String> linkData =
        YConnectUlt.buildPageParams("select", YJLoginManager.isLoggedIn(this));

    UltEvent contents = new UltEvent("contents");
    // Both link entries are sent with value 0. They match the link positions that
    // selectAliasAccount later reports clicks on.
    contents.addParam("dllogin", "0");
    contents.addParam("skip", "0");

    List<UltEvent> clickData = new ArrayList<>();
    clickData.add(contents);
    loginManager.getLoginEventNotifier().sendUltLinkData(
        linkData,
        clickData);
  }

}
