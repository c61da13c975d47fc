/*
 * Holds a launch type and parameters until LaunchReporter takes them, and counts started screens.
 * When the count rises from zero to one after a stop had dropped it to zero, a start beacon is
 * reported. When the last screen stops, the buffer is flushed. The count and flag change under the
 * class lock, while reporting and flushing run outside it.
 */
package jp.co.weltalin.android.yssens;

import android.app.Activity;

import java.util.HashMap;

/**
 * 起動種別 (icon, push, web, other ...) と起動時のパラメータ。次の start ビーコンに添えて送られ、消える。
 * 画面の onStart / onStop から呼ばれ、バックグラウンドから戻ったときに start ビーコンを送る
 */
public class LaunchParams {
	private static String						type		= "";
	private static final HashMap<String, String>	params		= new HashMap<String, String>();
	private static int							started		= 0;
	private static boolean						backgrounded	= false;

	public static synchronized void setType(String launchType) {
		type = launchType == null ? "" : launchType;
	}

	public static synchronized void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * 画面の onStart
	 */
	public static void activityStart(Activity activity) {
		boolean returned;
		synchronized (LaunchParams.class) {
			// The very first start never reports, because backgrounded is still false; once set,
			// the flag stays true.
			returned = started++ == 0 && backgrounded;
		}
		if (returned && YSmartSensor.getInstance().isStarted()) {
			try {
				new LaunchReporter(activity.getApplicationContext()).report();
			} catch (Throwable e) {
				SensLog.logException("LaunchParams.activityStart", e);
			}
		}
	}

	/**
	 * 画面の onStop。最後の画面が止まったらバッファを送る
	 */
	public static void activityStop(Activity activity) {
		boolean last;
		synchronized (LaunchParams.class) {
			if (started == 0) {
				return;
			}
			last = --started == 0;
			if (last) {
				backgrounded = true;
			}
		}
		if (last && YSmartSensor.getInstance().isStarted()) {
			YSmartSensor.getInstance().flush();
		}
	}

	/**
	 * 溜まった値を取り出して消す
	 */
	static synchronized HashMap<String, String> take() {
		HashMap<String, String> keys = new HashMap<String, String>(params);
		if (!type.equals("")) {
			keys.put("type", type);
		}
		params.clear();
		type = "";
		return keys;
	}
}
