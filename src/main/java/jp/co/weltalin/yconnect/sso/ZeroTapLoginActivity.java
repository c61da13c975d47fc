/*
 * Tries to log in without user input. With no network it fails at once. Otherwise it fetches
 * shared data, stores any shared key and, if a shared ID token is present, runs SloginController,
 * whose success starts a silent LoginFlow in "none" mode. Without that token, and only when the
 * manager enables it and Custom Tabs are available, it opens the authorization URI for
 * CHROME_ZERO_TAP_LOGIN in a custom tab after a warm-up. Every failure ends in finishLogin(true,
 * false).
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.sdk.SharedData;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationUris;
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsHelper;
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsListener;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataCallback;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataGetter;
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginController;
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginListener;
import jp.co.weltalin.yconnect.sso.util.DeviceTypeChecker;

/**
 * 0tapログインを行うActivity
 */
public class ZeroTapLoginActivity extends LoginBaseActivity implements SloginListener {

    /**
     * デバックログ用ログタグ文字列
     */
    private static final String logTag5 = ZeroTapLoginActivity.class.getSimpleName();

    @Override
    public void onLoginFinished() {
        finishLogin(true, true);
    }

    @Override
    public void onLoginError(YJLoginException e) {
        // 0tap失敗時に、ログインCookieがあればクリアする
        Context context = getApplicationContext();
        // A failed silent login clears the stored login cookies before closing, but only when a
        // login cookie is present.
        if (LoginCookieChecker.hasAnyLoginCookie(context)) {
            CookieUtil.clearYahooCookies(context);
        }

        finishLogin(true, false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!DeviceTypeChecker.isNetworkConnected(getApplicationContext())) {
            AppLogger.info(logTag5, "Failed to ZeroTapLogin. Not connecting to network.");
            finishLogin(true, false);
            return;
        }

        SharedDataGetter sharedDataGetter = new SharedDataGetter(getApplicationContext());
        sharedDataGetter.requestSharedDataWithMode(new SharedDataCallback() {

            @Override
            public void onResult(SharedData sharedData) {
                // The shared key is stored whether or not an ID token came with it.
                if (sharedData != null && !TextUtils.isEmpty(sharedData.getSharedKey())) {
                    YJLoginManager.getInstance().setSharedKey(sharedData.getSharedKey());
                }
                if (sharedData != null && !TextUtils.isEmpty(sharedData.getSharedIdToken())) {
                    // sharedIdToken が取得できた場合に 0tap を開始
                    SloginController controller = new SloginController();
                    controller.setListener(ZeroTapLoginActivity.this);
                    // IdToken の情報も渡す
                    controller.startSlogin(ZeroTapLoginActivity.this, sharedData.getSharedIdToken(), sharedData.getSharedKey(), getLoginType());
                } else {
                    if (canLaunchChromeZeroTap()) {
                        // launchChromeZeroTap builds the same URI again from the same arguments,
                        // so the warmed-up URI and the launched URI match.
                        Uri ChromeZeroTapUri = AuthorizationUris.buildDefaultAuthorizationUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);

                        ChromeCustomTabsHelper.getInstance().warmUp(ZeroTapLoginActivity.this, ChromeZeroTapUri, new ChromeCustomTabsListener() {
                            @Override
                            public void onCustomTabsReady() {
                                AppLogger.debug(logTag5, "Succeed to WarmUp ChromeZerotap.");
                                launchChromeZeroTap();
                            }

                            @Override
                            public void onCustomTabsFailed() {
                                AppLogger.info(logTag5, "Failed to WarmUp ChromeZerotap.");

                                // Android 8以降はウォームアップに失敗しても起動する
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    launchChromeZeroTap();
                                } else {
                                    finishLogin(true, false);
                                }
                            }
                        });

                    } else {
                        AppLogger.debug(logTag5, "0tap fail. sharedIdToken is nothing and ChromeCustomTabs can not launch.");
                        finishLogin(true, false);
                    }
                }
            }
        }, 2);
    }

    /**
     * Hides the loading message, opens the custom tab in the Chrome package found on this device,
     * and ends with finishLogin(false, false) without waiting for the tab. The failure paths
     * instead pass true as the first argument.
     */
    private void launchChromeZeroTap() {
        hideLoadingMessage();
        Uri ChromeZeroTapUri = AuthorizationUris.buildDefaultAuthorizationUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
        Context context = getApplicationContext();

        ChromeCustomTabsHelper helper = ChromeCustomTabsHelper.getInstance();
        String packageName = ChromeCustomTabsHelper.findChromePackage(context);

        helper.launchCustomTab(ZeroTapLoginActivity.this, packageName, ChromeZeroTapUri);
        finishLogin(false, false);
    }

    private boolean canLaunchChromeZeroTap() {
        // True only when the manager enables Chrome zero tap and Custom Tabs are available.
        boolean isEnableZerotabViaBrowser = YJLoginManager.getInstance().isChromeZeroTapEnabled();

        return isEnableZerotabViaBrowser && ChromeCustomTabsHelper.isCustomTabsAvailable(getApplicationContext());
    }


    /**
     * ログイン種別を返す
     *
     * @return ログイン種別
     */
    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.ZERO_TAP_LOGIN;
    }

    @Override
    public void onError(String s) {
        finishLogin(true, false);
    }

    @Override
    public void onSuccess() {
        // 0tap成功時の処理
        LoginFlow loginHandler = new LoginFlow(this, this, "none", getLoginType());
        loginHandler.startLogin();
    }
}
