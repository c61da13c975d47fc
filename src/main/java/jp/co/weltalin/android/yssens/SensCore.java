/*
 * Holds the SDK's process-wide state as a lazily created singleton: configuration read from
 * Properties, the event buffer, the observer publisher and the sender. start must run first. It
 * keeps the application context, fetches the EventSender and loads config. Then, on a background
 * thread, it prepares the bcookie, a SQLite buffer with a file-buffer fallback, the start time, a
 * StartTask, the first-launch record and a launch report. Events are sent directly by sendBatch
 * and forced sendSingle. Other events are queued in the buffer and later drained by flushNow,
 * which uses EventSender's sending flag to avoid overlapping sends.
 */
package jp.co.weltalin.android.yssens;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

class SensCore {
	/**
	 * Created by the first getInstance call.
	 */
	protected static SensCore	instance	= null;
	/**
	 * Set at the end of start, once background setup has only been scheduled, so true does not
	 * mean the buffer exists yet.
	 */
	private volatile boolean	started		= false;				// true: start 済み

	// EventSender 関連
	private EventSender			eventSender						= null;

	// Observer 関連
	private JsonNotifier		observable						= null;

	// 設定値
	private String				spaceId							= "";
	private String				userAgent						= "";
	/**
	 * Default 20; setFlushFrequency accepts a new value only when it lies within
	 * minFlushSeconds..maxFlushSeconds, that is 0..40.
	 */
	private long				flushFrequencySeconds			= 20;
	private long				minFlushSeconds					= 0;
	private long				maxFlushSeconds					= 40;
	/**
	 * No setter in this class changes it, so getFlushTimeout returns this default.
	 */
	private long				flushTimeoutSeconds				= 60;
	/**
	 * Passed to the buffer constructors; SqliteEventBuffer clamps it to 5..256, and
	 * setMaxBufferRows does no range check of its own.
	 */
	private Integer				maxBufferRows					= 256;
	/**
	 * Passed as maxSize to prepareToFlush in sendStoredEvents.
	 */
	private Integer				maxSendSize						= 10240;
	/**
	 * -1 means the configured value matched neither Deflater.BEST_COMPRESSION nor
	 * Deflater.BEST_SPEED, or no value was given.
	 */
	private Integer				compressionMode					= -1;
	private boolean				secureTransport					= true;
	private String				yqlServer						= "production";
	private boolean				yqlDebug						= false;
	private boolean				consoleLog						= false;
	private boolean				logReport						= false;
	private long				startTime						= 0L;
	/**
	 * Epoch seconds, volatile because sends run on worker threads; set in start and after each
	 * buffered or fallback send.
	 */
	private volatile long		lastSendTime					= 0;
	protected Context			appContext						= null;
	private EventBuffer			buffer							= null;
	/**
	 * isReady needs both ready, set from the SQLite helper's onCreate, and firstLaunch, set by
	 * checkFirstLaunch.
	 */
	private boolean				ready							= false;
	private boolean				firstLaunch						= false;

	protected SensCore() {
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Setter
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	private void loadConfig(Properties prop) {
		// A null Properties keeps every default and never calls setYqlServer, so the sender then
		// gets no server.
		if (prop == null) return;

		// Order matters. setYqlServer calls eventSender, so start sets eventSender before calling
		// this method. A parse error, such as "abc" for the flush frequency, throws from
		// Integer/Long.valueOf and skips every later setter, which keep their current values. An
		// absent key gives null, which keeps most values but resets compression to -1 and secure
		// transport to true.
		try {
			setMaxBufferRows(prop.get("CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS"));
			setFlushFrequency(prop.get("CONFIG_KEY_FLUSH_FREQUENCY_SECONDS"));
			setConsoleLog(prop.get("CONFIG_KEY_CONSOLE_LOG"));
			setSpaceId(prop.get("CONFIG_KEY_APP_SPACEID"));
			setUserAgent(prop.get("CONFIG_KEY_CUSTOMUSERAGENT"));
			setCompression(prop.get("CONFIG_KEY_COMPRESSION"));
			setYqlServer(prop.get("CONFIG_KEY_YQL_SERVER_PRODUCTION"));
			setSecureTransport(prop.get("CONFIG_KEY_SECURE_TRANSPORT"));
			setYqlDebug(prop.get("CONFIG_KEY_YQL_DEBUG"));
			setLogReport(prop.get("CONFIG_KEY_LOG_REPORT"));
		} catch(Exception e) {
			SensLog.logException("YSSensPrivate.setSDKConfigs", e);
		}
	}

	// /////////////////////////////////////////////////////////////
	private String setSpaceId(Object obj) {
		if (obj != null) {
			spaceId = obj.toString();
		}

		return spaceId;
	}

	// /////////////////////////////////////////////////////////////
	private String setUserAgent(Object obj) {
		if (obj != null) {
			userAgent = obj.toString();
		}

		return userAgent;
	}

	// /////////////////////////////////////////////////////////////
	private Integer setCompression(Object obj) {
		if (obj != null) {
			// Non-numeric text throws here and is caught in loadConfig. Only 9 (BEST_COMPRESSION)
			// or 1 (BEST_SPEED) are kept; for example "5" becomes -1.
			Integer mode = Integer.valueOf(obj.toString());
			if (mode.intValue() == Deflater.BEST_COMPRESSION) {
				compressionMode = Deflater.BEST_COMPRESSION;
			}else if (mode.intValue() == Deflater.BEST_SPEED) {
				compressionMode = Deflater.BEST_SPEED;
			}else{
				compressionMode = -1;
			}
		}else{
			compressionMode = -1;
		}

		return compressionMode;
	}

	// /////////////////////////////////////////////////////////////
	private String setYqlServer(Object obj) {
		if (obj != null) {
			yqlServer = obj.toString();
		}

		// Forwarded even when obj is null, so the sender receives either the previous value or the
		// default "production".
		eventSender.setServer(yqlServer);
		
		return yqlServer;
	}

	// /////////////////////////////////////////////////////////////
	private long setFlushFrequency(Object obj) {
		if (obj != null) {
			// For example "30" is stored; "41" or "-1" is ignored and the old value, 20 by
			// default, is returned.
			long sec = Long.valueOf(obj.toString());
			if (minFlushSeconds <= sec && sec <= maxFlushSeconds) {
				flushFrequencySeconds = sec;
			}
		}

		return flushFrequencySeconds;
	}

	// /////////////////////////////////////////////////////////////
	private long setMaxBufferRows(Object obj) {
		if (obj != null) {
			maxBufferRows = Integer.valueOf(obj.toString());
		}

		return maxBufferRows.intValue();
	}

	// /////////////////////////////////////////////////////////////
	private boolean setYqlDebug(Object obj) {
		// Only the exact string "1" turns the flag on; any other value leaves it unchanged, so
		// this setter never turns it off.
		if (obj != null && obj.toString().equals("1")) {
			yqlDebug = true;
		}

		return yqlDebug;
	}

	// /////////////////////////////////////////////////////////////
	private boolean setLogReport(Object obj) {
		// Like setYqlDebug: only "1" turns the flag on, and nothing here resets it.
		if (obj != null && obj.toString().equals("1")) {
			logReport = true;
		}

		return logReport;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Getter/Singleton
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	static synchronized SensCore getInstance() {
		// The method is synchronized, so concurrent first callers get the same instance.
		if (null == instance) {
			instance = new SensCore();
		}

		return instance;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 蓄積されたイベントの送信
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	private void sendStoredEvents() {
		// Runs with EventSender's sending flag already turned on by flushNow. Only the empty case
		// turns the flag off here. After a real send, this method leaves the flag as it is.
		JSONArray jsonArray = new JSONArray();
		ArrayList<Integer> sendRowIds = new ArrayList<Integer>();

		// The buffer fills jsonArray and sendRowIds in matching order; SqliteEventBuffer reads at
		// most 40 rows, oldest ID first.
		buffer.prepareToFlush(jsonArray, sendRowIds, maxSendSize.intValue());

		if (!isNotEmpty(jsonArray)) {
			// 送信するものがないので処理フラグを OFF にする
			EventSender.setSending(false);
			return;
		}

		// 蓄積の送信
		eventSender.send(jsonArray, sendRowIds);
		// Milliseconds divided by 1000, so for example 1700000000123 becomes 1700000000 seconds.
		lastSendTime = System.currentTimeMillis() / 1000;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 初回起動チェック
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	private void checkFirstLaunch() {
		SensStore store = new SensStore(appContext);
		// No stored "firstLaunch" record means this is the first run. The record stores ts in
		// milliseconds, unlike lastSendTime, which is in seconds. Later runs find the record, so
		// firstLaunch stays false and isReady stays false.
		if(store.query("firstLaunch").size() <= 0) {
			String ts       = Long.toString(System.currentTimeMillis());
			String osver    = android.os.Build.VERSION.RELEASE;
			String appver   = KeyFilter.getAppVersion();

			Map<String, String> params  = new HashMap<String, String>();
			params.put("ts",        ts);
			params.put("osver",     osver);
			params.put("appver",    appver);
			store.insert("firstLaunch", params);
			
			firstLaunch = true;
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Getter
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	long getStartTime() {
		return startTime;
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Observer Facade
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	void addObserver(Observer observer) {
		// observable is created only in start, so an observer added before start is dropped
		// without error.
		if (observable != null) {
			observable.addObserver(observer);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 共通パラメータ追加
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	void addCommonParams(JsonParams params) {
		// smart sensor 共通のパラメータ
		boolean online = hasNetwork();
		// "_ol" is always added. "_ct" is added only when online and the connection type is
		// non-empty. The keys after that are added on every call, and the caller's params object
		// is modified in place.
		params.put("_ol", (Object) (online ? "on" : "off"));

		// 回線種別
		if (online) {
			String ctype = KeyFilter.getConnectionType();
			if (ctype != null && !ctype.equals("")) {
				params.put("_ct",	(Object) ctype);
			}
		}

		// "0" portrait, "1" landscape, "9" for anything else or on error; see getOrientation.
		params.put("_do", (Object) getOrientation());
		params.put("_an", (Object) KeyFilter.getAppName(appContext));
		params.put("_av", (Object) KeyFilter.getPackageVersion(appContext));
		params.put("appv", (Object) KeyFilter.getAppVersion());
		params.put("_osv", (Object) android.os.Build.VERSION.RELEASE);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Observer 通知
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	protected void notifyObserver(JSONObject jsonObject) {
		// Silently does nothing before start has created observable.
		if (observable != null) {
			observable.publish(jsonObject);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// ready フラグ
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	void setReady(boolean value) {
		ready = value;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// bcookie 生成
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	boolean ensureBCookie (Context appContext) {
		YSSensPvRequest pvRequest = new YSSensPvRequest(appContext);
		// Generates a bcookie only when none is stored, and reports true only in that case, so
		// repeated starts keep the existing one.
		if (pvRequest.getBcookie() == null) {
			// 2080370568 を起点とする
			String base_ts = Long.toString(2080370568L);
			pvRequest.generateBCookie(base_ts);
			// bcookie 更新された
			return true;
		}
		// bcookie 更新されなかった
		return false;
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 開始/確認
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	synchronized boolean start(Context context, Properties prop) {
		// Application コンテキストを保持
		appContext = context.getApplicationContext();

		// EventSender 準備
		eventSender = EventSender.getInstance();

		// 必要な情報群の準備
		StartupHelper.init();

		// 設定を読み込む
		loadConfig(prop);

		// イベントバッファを準備する
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// Setup runs on a new single-thread executor, so start returns before the buffer exists.
		// Until then sendSingle finds buffer null and sends directly, and flushNow returns false.
		// Inside, the buffer is prepared before the start time, the StartTask, the first-launch
		// check and the launch report.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// bcookie の生成
					ensureBCookie(appContext);

					// SQLite 版バッファを準備する
					initSqliteBuffer();
					
					// start 起動時間を取得
					startTime = SensLog.getLaunchTime(appContext);
					
					// start イベント
					new StartTask().start();

					// 初回起動フラグ
					checkFirstLaunch();

					new LaunchReporter(appContext).report();
				} catch (Throwable e) {
					// A failure in any step stops the steps after it and is only logged; start has
					// already returned true.
					SensLog.logException("YSSensPrivate.start.thread.run", e);
				}
			}
		});

		// Starting from the start time keeps getLastSendTime from returning 0 after start.
		// observable is created after the worker is scheduled, so publishes that happen before
		// then are dropped by notifyObserver's null check.
		lastSendTime = System.currentTimeMillis()/1000;

		// Observer を準備
		observable = new JsonNotifier();

		// 開始済フラグを ON にする
		started = true;

		// Always true; failures in the background setup are only logged.
		return true;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// その他アクセサ
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	protected boolean setConsoleLog(Object obj) {
		if (obj != null && obj.toString().equals("1")) {
			consoleLog = true;
		}

		return consoleLog;
	}

	// /////////////////////////////////////////////////////////////
	boolean isPermitted(String msg) {
		return eventSender.isPermitted(msg);
	}

	// /////////////////////////////////////////////////////////////
	boolean sendEvent(String data, String ts) {
		return eventSender.sendRaw(data, ts);
	}

	// /////////////////////////////////////////////////////////////
	boolean sendBatch(SensEvent.EventType type, long spaceId, List<JsonParams> dataList) {
		// All items go into one JSON array and are sent directly, bypassing the buffer. A null or
		// empty list sends an empty array. Common params are added to each caller-owned JsonParams
		// in place. Any exception during building or sending returns false.
		boolean res = false;
		JSONArray jsonArray;
		try {
			if (dataList == null || dataList.size() == 0) {
				// dataList なしでも送れる
				dataList = new ArrayList<JsonParams>();
			}

			// JsonArray 送信用変換
			jsonArray = new JSONArray();
			for (int i = 0, size = dataList.size(); i < size; i++) {
				JsonParams data = dataList.get(i);

				// common params 追加
				addCommonParams(data);

				// event
				SensEvent ev = new SensEvent();
				ev.init(type, spaceId, data, null, null);

				jsonArray.put(ev.toJson());
			}

			res = eventSender.sendDirect(jsonArray, null, false);
		} catch (Exception e) {
			SensLog.error(SensLog.stackTrace(e));
			return false;
		}

		// ログ出力の失敗は送信結果に影響しない
		try {
			// Logging runs in its own try, so a JSON error here cannot turn a successful send into
			// false.
			for (int i = 0, length = jsonArray.length(); i < length; i++) {
				SensLog.debug("新規ログ即時送信 : " + jsonArray.getJSONObject(i).toString());
			}
		} catch (Exception e) {
			SensLog.error(SensLog.stackTrace(e));
		}

		return res;
	}

	// /////////////////////////////////////////////////////////////
	boolean sendSingle(SensEvent.EventType type, long spaceId, JsonParams param, BeaconList beaconList, 
			ClickParams clickParam, boolean force) {
		// res is changed only on the force path, from sendDirect's result. The buffered and
		// fallback paths return true, which means the event was accepted, not delivered.
		boolean res = true;
		SensEvent ev;
		try {
			// A null param is replaced so the common params still have somewhere to go.
			if (param == null) {
				param = new JsonParams();
			}

			// 共通パラメータ
			addCommonParams(param);

			// event
			ev = new SensEvent();
			ev.init(type, spaceId, param, beaconList, clickParam);

			if (force) {
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(ev.toJson());
				res = eventSender.sendDirect(jsonArray, null, true);
			} else {
				// The buffer is null before background setup finishes, after clearBuffer, or when
				// both buffers failed. After cleanup, isOpen turns false. In these cases the event
				// is sent at once, and the result of send is not checked.
				if (buffer == null || !buffer.isOpen()) {
					// バッファにログを蓄積できないのでイベントを即時送信
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(ev.toJson());
					eventSender.send(jsonArray, null);
					lastSendTime = System.currentTimeMillis()/1000;
					SensLog.debug("新規ログ即時送信（バッファリングエラー） : " + ev.toJson().toString());
					return res;
				} else {
					// This only queues the event in the buffer; sending happens later through
					// flushNow.
					buffer.enqueue(ev);
				}
			}
		} catch (Exception e) {
			SensLog.error(SensLog.stackTrace(e));
			return false;
		}

		// ログ出力の失敗は送信結果に影響しない
		try {
			// The log text tells an immediate send apart from a queued one.
			if (force) {
				SensLog.debug("新規ログ即時送信 : " + ev.toJson().toString());
			} else {
				SensLog.debug("新規ログ登録 : " + ev.toJson().toString());
			}
		} catch (Exception e) {
			SensLog.error(SensLog.stackTrace(e));
		}

		return res;
	}

	// /////////////////////////////////////////////////////////////
	boolean isNotEmpty(JSONArray jsonArray) {
		// Null and a zero-length array both count as empty.
		if (jsonArray == null || jsonArray.length() == 0) {
			return false;
		} else {
			return true;
		}
	}

	// /////////////////////////////////////////////////////////////
	void setUserId(String userId) {
		eventSender.setUserId(userId);
	}

	// /////////////////////////////////////////////////////////////
	boolean isStarted() {
		return started;
	}

	// /////////////////////////////////////////////////////////////
	protected boolean setSecureTransport(Object p) {
		// Unlike the other flag setters, this one can turn the flag off: null or "1" gives true,
		// and anything else, such as "0", gives false.
		if (p == null || p.toString().equals("1")) {
			secureTransport = true;
		}else {
			secureTransport = false;
		}

		return secureTransport;
	}

	// /////////////////////////////////////////////////////////////
	boolean initSqliteBuffer() {
		// Falls back to the BaseBean file buffer when SQLite fails to open; returns false only
		// when both fail, leaving buffer null.
		buffer = new SqliteEventBuffer(maxBufferRows.intValue());
		if(buffer.isOpen() == false) {
			// 作成できないので File 版に行く
			return initFileBuffer();
		}else {
			return true;
		}
	}

	// /////////////////////////////////////////////////////////////
	boolean initFileBuffer() {
		// On failure buffer is set to null, so sendSingle sends each event directly and flushNow
		// returns false.
		buffer = new BaseBean(maxBufferRows.intValue());
		if(buffer.isOpen() == false) {
			// 作成に失敗なので死亡
			buffer = null;
			return false;
		}else {
			return true;
		}
	}
	
	// /////////////////////////////////////////////////////////////
	void clearBuffer() {
		// Dropping the reference sends later sendSingle calls down the direct-send fallback and
		// makes flushNow return false.
		buffer = null;
	}

	// /////////////////////////////////////////////////////////////
	void flushPending() {
		eventSender.flush();
	}

	// /////////////////////////////////////////////////////////////
	synchronized boolean flushNow() {
		// Returns false when offline or without a buffer. It returns true when a send is already
		// running, and also when it starts or schedules one. On the main thread, sendStoredEvents
		// moves to a new single-thread executor, so there true only means the work was scheduled.
		try {
			if (!hasNetwork() || buffer == null) {
				return false;
			}

			// 送信中か判定して実行可能なら処理をする
			if (EventSender.isSending()) {
				SensLog.info("送信中です");
				return true;
			}

			// 処理フラグを ON にする
			EventSender.setSending(true);

			// メインスレッドだったら Executor を使う
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// If this fails, the sending flag is cleared, so later flushes are not
						// blocked by the failed one.
						try {
							sendStoredEvents();
						} catch (Throwable e) {
							// 処理フラグを OFF にする
							EventSender.setSending(false);
							SensLog.error(SensLog.stackTrace(e));
						}
					}
				});
			} else {
				sendStoredEvents();
			}
		} catch (Throwable e) {
			// 処理フラグを OFF にする
			EventSender.setSending(false);
			SensLog.error(SensLog.stackTrace(e));

			return false;
		}

		return true;
	}

	// /////////////////////////////////////////////////////////////
	boolean isUserIdValid() {
		// Validates the spaceId from config, despite the method's name.
		return SensLog.isValidId(getSpaceId());
	}

	// /////////////////////////////////////////////////////////////
	long getLastSendTime() {
		return lastSendTime;
	}

	// /////////////////////////////////////////////////////////////
	protected String getOrientation() {
		// Default for orientations other than portrait or landscape, and for a failed lookup,
		// including appContext still being null before start.
		String orientation = "9";
		try {
			int screenOrientation = Integer.valueOf(appContext.getResources()
					.getConfiguration().orientation);
			switch (screenOrientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				orientation = "0";
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				orientation = "1";
				break;
			}
		} catch (Exception e) {
			SensLog.error(SensLog.stackTrace(e));
		}

		return orientation;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Accessor
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////
	long getFlushFrequency() {
		return flushFrequencySeconds;
	}

	long getFlushTimeout() {
		return flushTimeoutSeconds;
	}

	Integer getCompression() {
		return compressionMode;
	}

	// /////////////////////////////////////////////////////////////
	String getYqlDebugString() {
		if (yqlDebug) {
			return "true";
		} else {
			return "false";
		}
	}

	// /////////////////////////////////////////////////////////////
	boolean isSecureTransport() {
		return secureTransport;
	}

	// /////////////////////////////////////////////////////////////
	boolean isConsoleLog() {
		return consoleLog;
	}

	// /////////////////////////////////////////////////////////////
	boolean isLogReport() {
		return logReport;
	}

	// /////////////////////////////////////////////////////////////
	String getYqlServer() {
		return yqlServer;
	}

	// /////////////////////////////////////////////////////////////
	String getSpaceId() {
		return spaceId;
	}

	// /////////////////////////////////////////////////////////////
	String getUserAgent() {
		return userAgent;
	}

	// /////////////////////////////////////////////////////////////
	Object getBuffer() {
		return buffer;
	}

	// /////////////////////////////////////////////////////////////
	boolean isReady() {
		// True only when this process created the database with no "makedb" flag in preferences,
		// and also found no stored first-launch record.
		return ready && firstLaunch;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// ユーティリティ
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	protected boolean hasNetwork() {
		// Returns false when appContext is null before start, because the resulting exception is
		// caught. It also returns false without ACCESS_NETWORK_STATE, checked first because
		// getActiveNetworkInfo throws SecurityException without that permission.
		boolean ret = false;

		try {
			PackageManager pm = appContext.getPackageManager();
			if (pm == null) {
				return false;
			}
			Integer packageResolution = Integer.valueOf(pm.checkPermission(
					Manifest.permission.ACCESS_NETWORK_STATE,
					appContext.getPackageName()));
			if (PackageManager.PERMISSION_DENIED == packageResolution) {
				SensLog.error("ACCESS_NETWORK_STATE が許可されていません");
				return false;
			}

			ConnectivityManager connManager = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager == null) {
				return false;
			}

			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			// Only an active network that reports isConnected counts; no active network gives
			// false.
			if (netInfo != null && netInfo.isConnected()) {
				ret = true;
			}
		} catch (Exception e) {
			SensLog.error(SensLog.stackTrace(e));
			return false;
		}

		return ret;
	}
}
