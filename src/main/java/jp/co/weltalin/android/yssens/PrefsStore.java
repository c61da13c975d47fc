/*
 * Keeps a device ID and the time it was saved in one app-private SharedPreferences file, which the
 * constructor opens once. If the Context is null, prefs stays null: every getter then returns ""
 * or 0, and saveDeviceId returns false instead of throwing.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsStore {
	private SharedPreferences	prefs	= null;

	// /////////////////////////////////////////////////////////////
	PrefsStore(Context context) {
		if (context == null) {
			return;
		}

		prefs = context.getSharedPreferences("yssens_preferences", 0);
	}

	// /////////////////////////////////////////////////////////////
	String getDeviceId() {
		return getString("yssens_duid");
	}

	String getString(String key) {
		if (prefs == null) {
			return "";
		}

		return prefs.getString(key, "");
	}

	boolean saveDeviceId(String deviceId, long timestamp) {
		if (prefs == null) {
			return false;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("yssens_duid", deviceId);
		editor.putLong("yssens_duid_timestamp", timestamp);

		// commit writes synchronously and reports whether the write succeeded, so the caller
		// learns whether both values were stored.
		return editor.commit();
	}

	// /////////////////////////////////////////////////////////////
	long getDeviceIdTimestamp() {
		return getLong("yssens_duid_timestamp");
	}

	long getLong(String key) {
		if (prefs == null) {
			return 0;
		}

		return prefs.getLong(key, 0);
	}
}
