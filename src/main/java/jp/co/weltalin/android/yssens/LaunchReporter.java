/*
 * Takes and clears the pending launch values, adds firstlaunch=1 when SensCore reports ready, and
 * sends them as a start beacon through BeaconSender.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;

import java.util.HashMap;

/**
 * アプリの起動 (start ビーコン) を、起動種別 (LaunchParams) と初回起動の印を添えて送る
 */
class LaunchReporter {
	private final Context context;

	LaunchReporter(Context context) {
		this.context = context;
	}

	void report() {
		HashMap<String, String> keys = LaunchParams.take();
		if (SensCore.getInstance().isReady()) {
			keys.put("firstlaunch", "1");
		}
		BeaconSender.startTracking(context, null, keys);
	}
}
