/*
 * Posts batches of event JSON to the collection server. All posts run on one single-thread
 * executor, so they go out one at a time in the order they were submitted. sendDirect and flush
 * wait on that queue for at most the SensCore flush timeout, while send returns at once. Each post
 * wraps the events with the batch params and user ID and may deflate the body. On a 2xx reply it
 * deletes the sent rows from the SensCore buffer.
 */
package jp.co.weltalin.android.yssens;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベントの JSON 配列を収集サーバへ POST する。送信は専用スレッドで順に行う
 */
class EventSender {
	private static EventSender			instance;
	/**
	 * Static and volatile, so a value raised on another thread is seen by the executor thread that
	 * lowers it after a buffer send.
	 */
	private static volatile boolean		sending		= false;

	private final ExecutorService		executor	= Executors.newSingleThreadExecutor();
	private final CustomParams			batchParams	= new CustomParams();
	private String						server		= "production";
	private String						userId		= null;

	private EventSender() {
	}

	static synchronized EventSender getInstance() {
		if (instance == null) {
			instance = new EventSender();
		}
		return instance;
	}

	static boolean isSending() {
		return sending;
	}

	static void setSending(boolean value) {
		sending = value;
	}

	void setServer(String server) {
		this.server = server;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	void setBatchParam(String key, String value) {
		batchParams.putString(key, value);
	}

	/**
	 * INTERNET 権限があり、送る内容があるとき true
	 */
	boolean isPermitted(String msg) {
		Context context = SensCore.getInstance().appContext;
		return SensLog.isNotEmpty(msg) && context != null
				&& context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 呼び出し側で作ったイベント (JSON オブジェクトの文字列) を 1 件送る
	 */
	boolean sendRaw(String data, String ts) {
		try {
			JSONObject event = new JSONObject(data);
			if (ts != null) {
				// A given ts replaces any "ts" already in the caller's data.
				event.put("ts", ts);
			}
			JSONArray array = new JSONArray();
			array.put(event);
			return sendDirect(array, null, true);
		} catch (JSONException e) {
			SensLog.logException("EventSender.sendRaw", e);
			return false;
		}
	}

	/**
	 * 送信を待って結果を返す。rowIds があれば成功時にバッファから消す
	 */
	boolean sendDirect(final JSONArray events, final ArrayList<Integer> rowIds, boolean force) {
		try {
			// The wait is bounded by the flush timeout in seconds. On timeout or failure the
			// result is false, but the queued post still runs later and can still delete rows.
			return executor.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return post(events, rowIds);
				}
			}).get(SensCore.getInstance().getFlushTimeout(), TimeUnit.SECONDS);
		} catch (Exception e) {
			SensLog.logException("EventSender.sendDirect", e);
			return false;
		}
	}

	/**
	 * 送信を予約してすぐ戻る。rowIds があるのはバッファからの送信で、終わると送信中フラグを下ろす
	 */
	void send(final JSONArray events, final ArrayList<Integer> rowIds) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					post(events, rowIds);
				} finally {
					// Only buffer sends, which have non-null rowIds, lower the flag; a raw or
					// direct post leaves it as it is.
					if (rowIds != null) {
						setSending(false);
					}
				}
			}
		});
	}

	/**
	 * 予約済みの送信が終わるまで待つ
	 */
	void flush() {
		try {
			// The empty task queues behind every earlier post on the single thread, so its
			// completion means they have all finished, unless the timeout expires first.
			executor.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get(SensCore.getInstance().getFlushTimeout(), TimeUnit.SECONDS);
		} catch (Exception e) {
			SensLog.logException("EventSender.flush", e);
		}
	}

	private String url() {
		SensCore core = SensCore.getInstance();
		// "production" uses the base host; any other server name becomes a prefix label in front
		// of it.
		String host = "production".equals(server) ? "sens.example" : server + ".sens.example";
		// The system property yssens.url, when set, replaces the whole URL, scheme included.
		String base = System.getProperty("yssens.url", (core.isSecureTransport() ? "https" : "http") + "://" + host + "/v1/events");
		return "true".equals(core.getYqlDebugString()) ? base + "?debug=true" : base;
	}

	private boolean post(JSONArray events, ArrayList<Integer> rowIds) {
		SensCore core = SensCore.getInstance();
		HttpURLConnection connection = null;
		try {
			JSONObject body = new JSONObject();
			body.put("events", events);
			// "bp" and "uid" are added only when there are batch params or a user ID, so a body
			// may hold just "events".
			if (batchParams.size() > 0) {
				body.put("bp", batchParams.toJson());
			}
			if (userId != null) {
				body.put("uid", userId);
			}
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			int level = core.getCompression();
			connection = (HttpURLConnection) new URL(url()).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (SensLog.isNotEmpty(core.getUserAgent())) {
				connection.setRequestProperty("User-Agent", core.getUserAgent());
			}
			// A level of -1 sends the body uncompressed; any other level goes to Deflater, and the
			// body is marked as deflate-encoded.
			if (level != -1) {
				bytes = deflate(bytes, level);
				connection.setRequestProperty("Content-Encoding", "deflate");
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(bytes);
			}
			int status = connection.getResponseCode();
			// The response stream is opened and closed without being read; for a status of 400 or
			// more, the error stream is used instead.
			try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				// 応答本文は使わない
			}
			boolean ok = status >= 200 && status < 300;
			// Rows are deleted only on a 2xx reply and only for buffer sends, so a failed send
			// leaves stored events for a later retry.
			if (ok && rowIds != null && core.getBuffer() instanceof EventBuffer) {
				((EventBuffer) core.getBuffer()).deleteEvents(rowIds);
			}
			if (!ok) {
				SensLog.error("送信に失敗しました: HTTP " + status);
			}
			return ok;
		} catch (IOException | JSONException e) {
			// バッファのイベントは消さずに残し、次の送信で再送する
			SensLog.logException("EventSender.post", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] deflate(byte[] bytes, int level) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the deflater stream writes the end of the compressed data, so toByteArray must
		// come after the try block.
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out, new Deflater(level))) {
			deflater.write(bytes);
		}
		return out.toByteArray();
	}
}
