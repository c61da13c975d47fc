/*
 * Answers whether the calling process or this app holds the network-state or internet permission.
 * Both checks go through one checkCallingOrSelfPermission call compared against
 * PERMISSION_GRANTED.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {

    public static boolean hasNetworkStatePermission(final Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public static boolean hasInternetPermission(final Context context) {
        return hasPermission(context, Manifest.permission.INTERNET);
    }

    private static boolean hasPermission(final Context context, final String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
