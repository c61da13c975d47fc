/*
 * Runs a silent login, with prompt "none", in a Chrome Custom Tab, on top of the shared activity
 * lifecycle in LoginBaseActivity. onPostCreate checks the network first, then whether Custom Tabs
 * can be used. It then warms up the tab with the authorization URI and, once the tab is ready,
 * opens that URI and closes this activity. The fallback paths close the activity with the
 * login-done event sent. These are no network, no Custom Tabs, and a failed warm-up below API 26.
 * The LoginCallback results likewise end the activity, with a toast only on success.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationUris;
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsHelper;
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsListener;
import jp.co.weltalin.yconnect.sso.util.DeviceTypeChecker;

/**
 * Chrome ZeroTapLoginの開始・完了を担うクラスです．
 *
 */
public class ChromeZeroTapLoginActivity extends LoginBaseActivity {

    private static final String logTag2 = ChromeZeroTapLoginActivity.class.getSimpleName();

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.ZERO_TAP_LOGIN;
    }

    /**
     * Builds the same authorization URI that was used for the warm-up and opens it in the Chrome
     * package found on the device.
     */
    private void launchChromeZeroTap() {
        hideLoadingMessage();
        Uri authUri = AuthorizationUris.buildDefaultAuthorizationUri(
                "none",
                SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
        final ChromeCustomTabsHelper chromeTabs = ChromeCustomTabsHelper.getInstance();
        chromeTabs.launchCustomTab(
                this,
                ChromeCustomTabsHelper.findChromePackage(getApplicationContext()),
                authUri);
        // Closes this activity as soon as the tab is launched, with no login-done event and no
        // toast. This is the only exit in this class that skips the event.
        finishLogin(false, false);
    }

    private boolean isChromeTabsAvailable() {
        Context context = getApplicationContext();
        return ChromeCustomTabsHelper.isCustomTabsAvailable(context);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Context context = getApplicationContext();

        if (!DeviceTypeChecker.isNetworkConnected(context)) {
            AppLogger.info(logTag2, "Failed to ChromeZeroTapLogin. Not connecting to network.");
            finishLogin(true, false);
            return;
        }

        if (isChromeTabsAvailable()) {
            // 端末にChromeが存在しtabsも正しく処理できる場合は，
            // Chrome版ZerotapLogin(以降TabMode)を開始する．
            Uri authUri = AuthorizationUris.buildDefaultAuthorizationUri(
                    "none",
                    SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
            // The listener decides the outcome. When the tab is ready, it launches. When the
            // warm-up fails, API 26 and above still try to launch. Older versions end here with
            // the event sent.
            ChromeCustomTabsHelper.getInstance().warmUp(this, authUri, new ChromeCustomTabsListener() {
                @Override
                public void onCustomTabsReady() {
                    AppLogger.debug(logTag2, "Succeed to WarmUp ChromeZerotap.");
                    launchChromeZeroTap();
                }

                @Override
                public void onCustomTabsFailed() {
                    AppLogger.info(logTag2, "Failed to WarmUp ChromeZerotap.");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        launchChromeZeroTap();
                    } else {
                        // YJ認証未実行の状態でログイン完了処理．
                        finishLogin(true, false);
                    }

                }
            });
        } else {
            // TabModeを開始できなければ，ZeroTapLogin完了．
            AppLogger.debug(logTag2, "Failed to ChromeZeroTapLogin. sharedIdToken is nothing and ChromeCustomTabs can not launch.");
            finishLogin(true, false);
        }
    }

    @Override
    public void onLoginError(YJLoginException e) {
        // Yahoo cookies are cleared only when some login cookie is present, so a failed attempt
        // leaves no cookies from it behind.
        if (LoginCookieChecker.hasAnyLoginCookie(getApplicationContext())) {
            CookieUtil.clearYahooCookies(getApplicationContext());
        }
        finishLogin(true, false);
    }

    @Override
    public void onLoginFinished() {
        // The only path here that shows the login toast, so the user sees the logged-in alias just
        // on success.
        finishLogin(true, true);
    }
}
