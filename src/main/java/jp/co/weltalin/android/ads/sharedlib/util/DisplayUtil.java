/*
 * Reads the display density from the context's resources; for example, it is 2.0 where 1 dp spans
 * 2 pixels.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.content.Context;

/**
 * Display values of the device.
 */
public final class DisplayUtil {

    /** Pixels per dp on this display. */
    public static float getDensity(final Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
