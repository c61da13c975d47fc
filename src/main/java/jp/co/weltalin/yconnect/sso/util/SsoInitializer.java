package jp.co.weltalin.yconnect.sso.util;

import android.content.Context;

import jp.co.weltalin.yconnect.sso.AppLoginDataStore;

/**
 * Prepares the stored app login data.
 */
public class SsoInitializer {

    public static void initialize(Context context) {
        AppLoginDataStore store = new AppLoginDataStore(context);
        // Each call builds a fresh AppLoginDataStore and runs prepare, restore and refresh in that
        // order.
        store.prepare();
        store.restore();
        store.refresh();
    }
}
