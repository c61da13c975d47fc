/*
 * One buffered event: init stamps the type, space ID, payloads and current time, and toJson turns
 * it into the object posted in a batch.
 */
package jp.co.weltalin.android.yssens;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * バッファに積まれ、まとめて送られる 1 件のイベント
 */
class SensEvent {
	/** 並び順は SQLite に保存される値 (ordinal) なので変えないこと */
	enum EventType {
		EVENT, VIEW, CLICK, DUMMY
	}

	EventType	type;
	long		spaceId;
	/** 秒 */
	String		timestamp;
	/** ミリ秒部分 */
	String		timestampMs;
	JsonParams	pageParams;
	BeaconList	beaconList;
	ClickParams	clickParams;

	void init(EventType type, long spaceId, JsonParams pageParams, BeaconList beaconList, ClickParams clickParams) {
		// One clock reading gives both parts, so they stay consistent: 12345 ms yields "12"
		// seconds and "345" ms.
		long now = System.currentTimeMillis();
		this.type = type;
		this.spaceId = spaceId;
		this.timestamp = String.valueOf(now / 1000);
		this.timestampMs = String.valueOf(now % 1000);
		this.pageParams = pageParams;
		this.beaconList = beaconList;
		this.clickParams = clickParams;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// The type goes out in lowercase, such as "view".
		json.put("type", type.name().toLowerCase(Locale.ROOT));
		json.put("spaceid", String.valueOf(spaceId));
		json.put("ts", timestamp);
		json.put("ms", timestampMs);
		// Null payloads are left out of the JSON rather than written as null.
		if (pageParams != null) {
			json.put("params", pageParams.toJson());
		}
		if (beaconList != null) {
			json.put("links", beaconList.toJson());
		}
		if (clickParams != null) {
			json.put("click", clickParams.toJson());
		}
		return json;
	}
}
