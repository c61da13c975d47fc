/*
 * Public singleton entry point. start hands the context and properties to SensCore. Each log
 * method turns a call into one event sent through SensCore.sendSingle, and flush sends the buffer
 * and waits. Nothing is logged until SensCore reports started.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;

import java.util.Properties;

/**
 * Smart Sensor の入口。start で設定を読み込み、イベント・ビュー・クリックをバッファに積んで収集サーバへ送る
 */
public class YSmartSensor {
	private static YSmartSensor instance;

	private YSmartSensor() {
	}

	public static synchronized YSmartSensor getInstance() {
		if (instance == null) {
			instance = new YSmartSensor();
		}
		return instance;
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public boolean isStarted() {
		return SensCore.getInstance().isStarted();
	}

	/**
	 * @param properties CONFIG_KEY_APP_SPACEID などの設定 (null 可)
	 */
	public boolean start(Context context, Properties properties) {
		if (context == null) {
			return false;
		}
		return SensCore.getInstance().start(context, properties);
	}

	/**
	 * 以後送るすべてのバッチに添える値
	 */
	public void setBatchParam(String key, String value) {
		EventSender.getInstance().setBatchParam(key, value);
	}

	public boolean logEvent(String eventName, long spaceId, JsonParams params) {
		return log(SensEvent.EventType.EVENT, eventName, spaceId, params, null, null);
	}

	public boolean logView(String eventName, long spaceId, JsonParams params, BeaconList links) {
		return log(SensEvent.EventType.VIEW, eventName, spaceId, params, links, null);
	}

	public boolean logClick(long spaceId, JsonParams params, ClickParams click) {
		return log(SensEvent.EventType.CLICK, null, spaceId, params, null, click);
	}

	private boolean log(SensEvent.EventType type, String eventName, long spaceId, JsonParams params,
			BeaconList links, ClickParams click) {
		if (!isStarted()) {
			SensLog.log("YSmartSensor is not started.");
			return false;
		}
		if (params == null) {
			// A null params gets a fresh object, so the event name can still be attached.
			params = new JsonParams();
		}
		if (!isEmpty(eventName)) {
			// The name is written into the caller's params as "_E", replacing any earlier "_E"
			// value.
			params.put("_E", eventName);
		}
		return SensCore.getInstance().sendSingle(type, spaceId, params, links, click, false);
	}

	/**
	 * バッファのイベントを今すぐ送り、送信が終わるまで待つ
	 */
	public boolean flush() {
		SensCore core = SensCore.getInstance();
		if (!core.isStarted()) {
			return false;
		}
		// The result is that of flushNow; flushPending runs afterwards and does not change it.
		boolean res = core.flushNow();
		core.flushPending();
		return res;
	}
}
