/*
 * Removes video history entries grouped under a management key. Two private preference files are
 * used: the management file maps each management key to a string set of history keys, and the
 * history file holds those keys. clearVideoHistory deletes each listed history key first and then
 * the management entry, so the list is still readable while the history is removed.
 */
package jp.co.weltalin.android.ads.sharedlib.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public final class VideoHistoryStore {

    private static final String PREF_NAME_VIDEO_HISTORY = "jp.co.weltalin.android.ads.sharedlib.video.history";
    private static final String PREF_NAME_VIDEO_MANAGEMENT_IDS = "jp.co.weltalin.android.ads.sharedlib.video.management_id";
    /**
     * Usage codes choose the preference file in getVideoPreferences; any other value gives null.
     */
    static final int USAGE_HISTORY = 1;
    static final int USAGE_MANAGEMENT = 2;

    /**
     * remove history
     * @param context context
     * @param managementKey managementKey
     */
    public static void clearVideoHistory(Context context, String managementKey) {
        SharedPreferences managementPref = getVideoPreferences(context, USAGE_MANAGEMENT);
        SharedPreferences historyPref = getVideoPreferences(context, USAGE_HISTORY);

        // A null context or an empty management key yields an empty set and null or skipped
        // removals, so the call then does nothing.
        for (String key : getHistoryIds(managementPref, managementKey)) {
            removeKey(historyPref, key);
        }
        removeKey(managementPref, managementKey);
    }

    private static void removeKey(SharedPreferences pref, String key) {
        if (pref == null || TextUtils.isEmpty(key)) {
            return;
        }
        pref.edit().remove(key).apply();
    }

    private static SharedPreferences getVideoPreferences(Context context, int usage) {
        if (context == null) {
            return null;
        }
        if (usage == USAGE_HISTORY) {
            return context.getSharedPreferences(PREF_NAME_VIDEO_HISTORY, Context.MODE_PRIVATE);
        } else if (usage == USAGE_MANAGEMENT) {
            return context.getSharedPreferences(PREF_NAME_VIDEO_MANAGEMENT_IDS, Context.MODE_PRIVATE);
        }
        return null;
    }

    private static Set<String> getHistoryIds(SharedPreferences pref, String managementKey) {
        if (pref == null || TextUtils.isEmpty(managementKey)) {
            return new HashSet<>();
        }
        Set<String> original = pref.getStringSet(managementKey, new HashSet<String>());
        // The set from getStringSet is copied, because SharedPreferences does not allow changes to
        // the set it returns.
        return new HashSet<>(original);
    }
}
