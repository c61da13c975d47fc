/*
 * Reads this app's own versionCode and versionName from the PackageManager. If the package lookup
 * fails, each method logs the exception and returns a default: 0 for the code and an empty string
 * for the name.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtil {
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // 0 is what callers receive when getPackageInfo throws NameNotFoundException.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logThrowable(e);
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // An empty string is what callers receive when the lookup fails, so callers cannot tell a
        // failed lookup from a blank name without checking.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logThrowable(e);
        }
        return versionName;
    }
}
