/*
 * Stand-in for the screen and connection helper of an outside tools library that can't be had:
 * only the member the powerconnect service calls.
 */
package common.lib.base.tools.android.net;

import android.content.Context;
import android.util.DisplayMetrics;

public class ConnectionTypeHelper {

    /** True up to xhdpi screens, which take the smaller of the two campaign images. */
    public static boolean isLowResolution(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_XHIGH;
    }
}
