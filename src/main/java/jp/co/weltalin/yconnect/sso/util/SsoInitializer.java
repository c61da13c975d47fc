package jp.co.weltalin.yconnect.sso.util;

import android.content.Context;

import jp.co.weltalin.yconnect.sso.AppLoginDataStore;

/**
 * Prepares the stored app login data.
 */
public class SsoInitializer {

    public static void initialize(Context context) {
        AppLoginDataStore store = new AppLoginDataStore(context);
        // After a login the last logout time, the promotion display time and the no-credential
        // launch count are cleared.
        store.removeLastLogoutTime();
        store.removeLoginPromotionDisplayTime();
        store.removeNoCredentialLaunchCount();
    }
}
