/*
 * Static helpers shared by the client classes: they read the stored cookie and the app version
 * name, and they post subscribe callbacks to the main thread.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 実験クライアント用のUtils
 */
final class ExperimentUtils {

    /**
     * APPBCOOKIEの取得
     * APPBCOOKIEが設定されていない場合は空文字が返却されます。
     *
     * @param context Application Context
     * @return String APPBCOOKIE
     */
    static String getAppBCookie(Context context) {
        if (context == null) {
            return "";
        }
        // Returns "" when the context is null or no value is stored; ExperimentRequester treats ""
        // as a missing user ID and does not send a request.
        return context.getSharedPreferences("YJADSDK", Context.MODE_PRIVATE)
                .getString("APPBCOOKIE", "");
    }

    /**
     * App Version の取得
     *
     * @param context ApplicationのContext
     * @return String AppVersion
     */
    static String getAppVersion(Context context) {
        // The context must not be null here; a package that cannot be found gives "" as the
        // version.
        final PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            final PackageInfo packageInfo
                    = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return versionName;
    }

    /**
     * Callbackの通知
     *
     * @param callback      通知対象のコールバック
     * @param experimentIds 実験ID
     */
    static void notifyCallback(final SubscribeCallback callback,
                               final List<String> experimentIds) {
        if (callback == null) {
            return;
        }
        // The callback is posted to the main looper, so it runs on the UI thread and gets its own
        // copy of the ID list.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSubscribed(new ArrayList<>(experimentIds));
            }
        });
    }
}
