/*
 * Null-tolerant helpers for private SharedPreferences string storage: getPrefs returns null for a
 * missing context or name, and putString and getString then do nothing and return false or null.
 */
package jp.co.weltalin.android.ads.sharedlib.omsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    public static SharedPreferences getPrefs(Context context, String preferenceName) {
        if (context == null || preferenceName == null || preferenceName.isEmpty()) return null;
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public static boolean putString(SharedPreferences preferences, String key, String value) {
        if (preferences == null) return false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply() writes to disk in the background, so a true result does not confirm the disk
        // write.
        editor.apply();
        return true;
    }

    public static String getString(SharedPreferences preferences, String key) {
        if (preferences == null) return null;
        return preferences.getString(key, null);
    }
}
