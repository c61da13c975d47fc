/*
 * Converts a list of link-module JSON objects to a JSON array and rebuilds such a list from array
 * text.
 */
package jp.co.weltalin.android.yssens;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ビューイベントに添えるリンクモジュールの一覧。各要素は ModuleBuilder.build の結果
 */
class BeaconList extends ArrayList<JSONObject> {

	JSONArray toJson() {
		JSONArray array = new JSONArray();
		for (JSONObject module : this) {
			array.put(module);
		}
		return array;
	}

	/**
	 * 不正な JSON は空の一覧になる
	 */
	static BeaconList fromJson(String json) {
		BeaconList list = new BeaconList();
		if (!SensLog.isNotEmpty(json)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getJSONObject(i));
			}
		} catch (Exception e) {
			SensLog.logException("BeaconList.fromJson", e);
		}
		return list;
	}
}
