/*
 * Gives access to the private "video_adsdk" preferences file and can wipe every key in it; both
 * methods return null or false when the context is null.
 */
package jp.co.weltalin.android.ads.sharedlib.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtil {

    /**
     * Return the video SDK preferences
     */
    public static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences("video_adsdk", Context.MODE_PRIVATE);
    }

    /**
     * Clear this SharedPreference
     */
    public static boolean clearPreferences(Context context) {
        if (context == null) {
            return false;
        }

        // The clear is committed with apply(), so the disk write finishes in the background.
        getPreferences(context).edit().clear().apply();
        return true;
    }

}
