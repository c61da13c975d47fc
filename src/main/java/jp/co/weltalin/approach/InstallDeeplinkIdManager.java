/*
 * Saves a deep-link id and a Unix timestamp in the default shared preferences when the first
 * deferred deep link arrives. processIntent reads the intent's JSON payload. It writes ap_dlidi
 * and ap_tsi only when is_deferred is "1" and no id is saved yet, so later intents do not
 * overwrite a saved non-empty id.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.approach.util.IntentUtil;

public class InstallDeeplinkIdManager {
    private Context context = null;
    private String dlid = "";
    private String timestamp = "";

    public InstallDeeplinkIdManager(Context context) {
        this.context = context;
    }

    public void processIntent(Intent intent) {
        try {
            JSONObject mdlJson = IntentUtil.parseMdlJson(intent);
            if (mdlJson == null) {
                return;
            }

            // Using toString accepts either the number 1 or the string "1".
            boolean isDeferred = mdlJson.has("is_deferred") && mdlJson.get("is_deferred")
                    .toString()
                    .equals("1");
            dlid = mdlJson.has("dlid") ? mdlJson.get("dlid").toString() : "";
            // Seconds since the epoch: for example, 1700000000123 ms becomes 1700000000. The
            // timestamp is left empty when dlid is absent.
            timestamp = mdlJson.has("dlid") ?
                    String.valueOf(System.currentTimeMillis() / 1000L) : "";
            // An empty saved string counts as nothing saved. A deferred intent without dlid
            // therefore saves an empty id, and a later deferred intent can still replace it.
            if (getSavedDlid().length() == 0 && isDeferred) {
                saveIds(dlid, timestamp);
            }
        } catch (JSONException e) {
            ApproachLogger.debug(
                    "ApproachInstallDeeplinkIdManager",
                    "JSON error.");
        }
    }

    private void saveIds(String dlid, String timestamp) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ap_dlidi", dlid);
        editor.putString("ap_tsi", timestamp);
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so
        // the next getSavedDlid sees the new value.
        editor.apply();
    }

    private String getSavedDlid() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("ap_dlidi", "");
    }
}
