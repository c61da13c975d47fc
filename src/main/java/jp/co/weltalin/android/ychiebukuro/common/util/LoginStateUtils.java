/*
 * Decides when to show the login promotion screen. checkLoginState reads the login state and two
 * preference values, the appeal flag and an impression counter, and calls showLoginScreen at most
 * once per call. showLoginScreen sets up the login manager's custom view and starts its promotion
 * activity.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.app.Activity;

import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.CustomViewConfig;

public class LoginStateUtils {
    static boolean isLoginExpired(Activity activity) {
        long now = YJLoginManager.getInstance().getSecondsSincePromotion(activity);
        // The boundary is inclusive: exactly 604800 counts as expired.
        return now >= 604800L;
    }

    static void showLoginScreen(Activity activity) {
        // Guards direct callers too, so a user who is logged in never sees the promotion.
        if (YJLoginManager.isLoggedIn(activity)) {
            return;
        }
        YJLoginManager yjLoginManager = YJLoginManager.getInstance();
        CustomViewConfig.Builder builder = new CustomViewConfig.Builder(activity);
        builder.setAppTitle("Yahoo!知恵袋");
        builder.setButtonBackgroundColor("#B07BE6");
        builder.setImage("file:///android_asset/img_login.png", 360, 160, 0, 0);
        builder.setImageBackgroundColor("#f4f4f4");
        yjLoginManager.setCustomViewConfig(builder.build());
        yjLoginManager.startPromotionActivity(activity, 10003);
    }

    /**
     * While the appeal flag is set, each call counts an impression. From the second impression on,
     * the login screen is shown once and the flag is cleared. After that, it is shown only when
     * isLoginExpired is true.
     */
    public static void checkLoginState(Activity activity, AppPreferences appPreferences) {
        // When this check is true, the appeal flag is cleared and nothing else happens.
        if (YJLoginManager.isLoggedIn(activity)) {
            appPreferences.isFirstLoginAppealNeeded().set(false);
            return;
        }
        if (appPreferences.isFirstLoginAppealNeeded().get()) {
            // Counts only while the flag is set, so the counter stops growing once the appeal has
            // been shown.
            int impressions = appPreferences.topActivityImpressions().get() + 1;
            appPreferences.topActivityImpressions().set(impressions);
        }
        // The flag is read again here rather than kept from the first check; nothing in between
        // changes it, so both reads agree.
        if (appPreferences.isFirstLoginAppealNeeded().get()) {
            // Starting from a counter of 0, the first call makes it 1 and shows nothing, and the
            // second makes it 2, shows the screen and clears the flag.
            if (appPreferences.topActivityImpressions().get() > 1) {
                showLoginScreen(activity);
                appPreferences.isFirstLoginAppealNeeded().set(false);
            }
        } else if (isLoginExpired(activity)) {
            showLoginScreen(activity);
        }
    }
}
