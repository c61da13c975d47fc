/*
 * Saves and reads named string maps in the yssens_preferences shared preferences, each stored as
 * JSON text under "record_" plus the name.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 名前付きのレコード (文字列のマップ) を yssens_preferences に保存する
 */
class SensStore {
	private final SharedPreferences prefs;

	SensStore(Context context) {
		prefs = context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * 保存されていなければ空のマップ
	 */
	Map<String, String> query(String name) {
		Map<String, String> result = new HashMap<String, String>();
		String json = prefs.getString("record_" + name, null);
		if (json == null) {
			return result;
		}
		try {
			JSONObject jo = new JSONObject(json);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, jo.getString(key));
			}
		} catch (Exception e) {
			// A parse failure is logged, and whatever keys were read before it are returned.
			SensLog.logException("SensStore.query", e);
		}
		return result;
	}

	void insert(String name, Map<String, String> values) {
		// The whole record is replaced, and apply writes it to disk in the background.
		prefs.edit().putString("record_" + name, new JSONObject(values).toString()).apply();
	}
}
