/*
 * Pins an activity to the exact orientation it is showing now. It reads the configuration's
 * landscape or portrait flag and the display rotation, and uses them to choose the normal or
 * reversed variant.
 */
package jp.co.weltalin.android.voice.ui.internal.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

/**
 * Keeps the activity in its current orientation while the voice screen is shown.
 */
public class ScreenOrientation {
    private ScreenOrientation() {
    }

    public static void lockOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // In landscape, rotation 0 or 90 gives normal landscape and 180 or 270 gives reverse
        // landscape, so a device held the other way round keeps that side up.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            // Any orientation other than landscape, including undefined, is treated as portrait:
            // rotation 0 or 270 gives portrait, and 90 or 180 gives reverse portrait.
            activity.setRequestedOrientation(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }
}
