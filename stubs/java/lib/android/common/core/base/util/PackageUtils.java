/*
 * Stand-in for the package helper of an outside utility library that can't be had: only the member
 * the powerconnect library calls.
 */
package lib.android.common.core.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /** Whether a package of that name is installed on the device; false for no name. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
