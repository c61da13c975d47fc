/*
 * Completes a login whose result arrives as this activity's data URI from a Chrome Custom Tab.
 * onCreate checks that URI against the configured redirect URI, using the stored ID token as
 * nonce. It then hands the result to a LoginFlow with prompt none. When that flow finishes,
 * performZeroTapLogin uses the saved ID token and user ID to run slogin. Every path ends in
 * finishLogin, and its second argument is true only when slogin succeeds.
 */
package jp.co.weltalin.yconnect.sso.chrome;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.data.util.TokenHolder;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import jp.co.weltalin.yconnect.sso.LoginBaseActivity;
import jp.co.weltalin.yconnect.sso.LoginFlow;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.YJLoginException;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationClient;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginController;
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginListener;

public class ChromeZeroTapLoginActivity extends LoginBaseActivity {
  private static final String logTag = ChromeZeroTapLoginActivity.class.getSimpleName();

  @Override
  public void onLoginFinished() {
    performZeroTapLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.disablePageTracking();
    super.onCreate(savedInstanceState);
    AppLogger.debug(logTag, "onCreate ChromeZeroTapLoginActivity");

    Uri loginResultUri = Uri.parse(getIntent().getDataString());
    // The stored ID token string serves as the nonce that buildAuthorizationResult checks against
    // the returned result.
    String nonce = TokenHolder.getIdToken();
    try {
      String redirectUri = YJLoginManager.getInstance().getRedirectUri();
      AuthorizationResult result =
          AuthorizationClient.buildAuthorizationResult(loginResultUri, redirectUri, nonce);
      // ログイン処理開始
      LoginFlow loginFlow =
          new LoginFlow(this, this, "none", getLoginType());
      loginFlow.onSuccess(result);
    } catch (AuthorizationException e) {
      AppLogger.info(logTag, e.getMessage());
      // A result that fails validation ends the activity without starting the login flow.
      finishLogin(true, false);
    }
  }

  @Override
  protected SSOLoginTypeDetail getLoginType() {
    return SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN;
  }

  private void performZeroTapLogin() {
    final TokenStorage tokenStorage = TokenStorage.getInstance();
    String idTokenString = tokenStorage
        .loadLoginIdTokenString(getApplicationContext());
    String userId = YJLoginManager.getInstance().getUserId();
    // Without both values slogin is not attempted, and the login ends with false as the second
    // argument.
    if (TextUtils.isEmpty(idTokenString) || TextUtils.isEmpty(userId)) {
      finishLogin(true, false);
      return;
    }
    // TSLOGIN開始
    SloginController sloginController = new SloginController();
    sloginController.setListener(new SloginListener() {
      @Override
      public void onError(String error) {
        AppLogger.warn(logTag, "failed to save cookie. error=" + error);
        // cookie保存に失敗した場合はYIDに紐づくトークンを削除する
        Context context = getApplicationContext();
        String yid = tokenStorage.getLoginYid(getApplicationContext());
        // With no stored YID there is nothing to remove, but the login still ends unsuccessfully.
        if (yid != null) {
          tokenStorage.clearYidData(context, yid);
          tokenStorage.deleteLoginYid(context, yid);
        }
        finishLogin(true, false);
      }

      @Override
      public void onSuccess() {
        finishLogin(true, true);
      }
    });
    sloginController.startSlogin(this, idTokenString, userId, getLoginType());
  }

  @Override
  public void onLoginError(YJLoginException exception) {
    finishLogin(true, false);
  }
}
