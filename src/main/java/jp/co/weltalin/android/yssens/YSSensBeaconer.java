/*
 * Public per-screen wrapper that passes view, event and click beacons to one BeaconSender, built
 * from the context, module ID and space ID.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;

import java.util.HashMap;

/**
 * 画面ごとのビーコン送信の入口。ビュー・イベント・クリックのビーコンを BeaconSender で組み立てて送る
 */
public class YSSensBeaconer {
	private final BeaconSender sender;

	/**
	 * @param mid モジュール ID
	 * @param spaceId スペース ID
	 */
	public YSSensBeaconer(Context context, String mid, String spaceId) {
		sender = new BeaconSender(context, mid, spaceId);
	}

	/**
	 * @param linkData 表示したリンクモジュールの一覧 (YSSensMap の YSSensList)
	 * @param keys ページのパラメータ
	 */
	public void doViewBeacon(String eventName, YSSensList linkData, HashMap<String, String> keys) {
		// The event name, link data and keys are passed through unchanged.
		sender.sendViewWithKeys(eventName, linkData, keys);
	}

	public void doEventBeacon(String eventName, HashMap<String, String> keys) {
		sender.sendEvent(eventName, keys);
	}

	public void doClickBeacon(String space, String sec, String slk, String pos, HashMap<String, String> keys) {
		sender.sendClick(space, sec, slk, pos, keys);
	}

	public void doClickBeacon(String space, String sec, String slk) {
		// The short form sends the click with no position and no extra keys.
		sender.sendClick(space, sec, slk, null, null);
	}

	public String getASid() {
		return sender.getAsid();
	}
}
