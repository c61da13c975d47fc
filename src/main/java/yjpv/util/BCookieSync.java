package yjpv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class BCookieSync {

    /**
     * Static and shared by every instance. startSync replaces it each time, and stopSyncManager
     * stops whichever manager was created last, even by another instance.
     */
    private static CookieSyncManager syncManager;
    private String bCookie;

    /**
     * Starts with a null cookie, so startSync and syncOnce only log and return until setBCookie
     * is called.
     */
    public BCookieSync() {
        resetBCookie();
    }

    /**
     * BCookieを保存しておく
     */
    public static void saveBCookie(Context context, String bCookie) {
        SharedPreferences prefs = context.getSharedPreferences(
                "YJADSDK", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("APPBCOOKIE", bCookie);
        // commit() writes before returning and reports success; the result is ignored here.
        editor.commit();
    }

    /**
     * BCookieを読み込む
     */
    public static String loadBCookie(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "YJADSDK", Context.MODE_PRIVATE);

        // Returns null when nothing has been saved under this key.
        return prefs.getString("APPBCOOKIE", null);
    }

    public String getBCookie() {
        return this.bCookie;
    }

    public String getHashedAdId(Context context) {
        return AdIdHasher.getHashedAdId(context);
    }

    public void setBCookie(String bCookie) {

        this.bCookie = bCookie;
    }

    public void resetBCookie() {
        setBCookie(null);
    }

    public void startSync(Context context) {
        if (this.bCookie == null) {
            String message = "Sync failed because BCookie is null";
            Logger.logDebug(message);
            return;
        }

        // Any Throwable from the cookie stack is caught and logged only, so the caller gets no
        // signal of failure.
        try {
            BCookieSync.syncManager = CookieSyncManager.createInstance(context);

            BCookieSync.syncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            cookieManager.removeExpiredCookie();
            // With bCookie "abc" this yields "B=abc; expires=...; path=/; domain=.weltalin.co.jp".
            // The same string is built in syncOnce twice, so keep all three identical.
            String cookie = String.format("B=%s; expires=Tue, 02-Jun-2037 20:00:00 GMT; path=/; domain=.weltalin.co.jp", this.bCookie);

            cookieManager.setCookie("weltalin.co.jp", cookie);

            // Called after setCookie so the new cookie is included in this sync.
            BCookieSync.syncManager.sync();

            String message = "Sync Bcookie: " + cookie;
            Logger.logDebug(message);
            message = "Sync BCookie start";
            Logger.logDebug(message);

        } catch (Throwable e) {
            String message = "SyncOnce failed because webview not found";
            Logger.logDebug(message);
        }
    }


    public void stopSyncManager() {
        String message = "";
        // No manager has been created yet by startSync or syncOnce in this process.
        if (BCookieSync.syncManager == null) {
            message = "Not sync BCookie";
        } else {
            BCookieSync.syncManager.stopSync();
            message = "Sync BCookie stop";
        }

        Logger.logDebug(message);
    }

    public void syncOnce(Context context) {
        if (this.bCookie == null) {
            String message = "SyncOnce failed because BCookie is null";
            Logger.logDebug(message);
            return;
        }

        // Below API 21 this goes through CookieSyncManager. Unlike startSync, an existing manager
        // is reused, not replaced. From 21 on, CookieManager.flush persists the cookie instead.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                if (BCookieSync.syncManager == null) {
                    BCookieSync.syncManager = CookieSyncManager.createInstance(context);
                }
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                String cookie = String.format("B=%s; expires=Tue, 02-Jun-2037 20:00:00 GMT; path=/; domain=.weltalin.co.jp", this.bCookie);

                cookieManager.setCookie("weltalin.co.jp", cookie);
                cookieManager.removeExpiredCookie();
                BCookieSync.syncManager.sync();
                String message = "SyncOnce Bcookie: " + cookie;
                Logger.logDebug(message);
            } catch (Throwable e) {
                String message = "SyncOnce failed because webview not found";
                Logger.logDebug(message);
            }
        } else {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                String cookie = String.format("B=%s; expires=Tue, 02-Jun-2037 20:00:00 GMT; path=/; domain=.weltalin.co.jp", this.bCookie);
                cookieManager.setCookie("weltalin.co.jp", cookie);
                cookieManager.flush();
                String message = "SyncOnce Bcookie: " + cookie;
                Logger.logDebug(message);
            } catch (Throwable e) {
                String message = "SyncOnce failed because webview not found";
                Logger.logDebug(message);
            }
        }
    }
}
