/*
 * Writes SDK log lines under one tag and holds small string checks used across the SDK.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;

/**
 * SDK 内部のログ出力と小さな文字列ユーティリティ
 */
class SensLog {
	private static final String TAG = "YSmartSensor";

	/**
	 * debug and info write only when SensCore has console logging on; log and both error methods
	 * always write.
	 */
	private static boolean consoleEnabled() {
		return SensCore.getInstance().isConsoleLog();
	}

	static void log(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	static void debug(String message) {
		if (consoleEnabled()) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	static void info(String message) {
		if (consoleEnabled()) {
			Log.i(TAG, String.valueOf(message));
		}
	}

	static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	static void error(String where, Throwable e) {
		Log.e(TAG, where, e);
	}

	static void logException(String where, Throwable e) {
		// Only the class name and message are written, not the stack trace.
		Log.e(TAG, where + ": " + describe(e));
	}

	static String stackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	static String exceptionToString(Throwable e) {
		return stackTrace(e);
	}

	static String describe(Throwable e) {
		return e.getClass().getName() + ": " + e.getMessage();
	}

	static boolean isNotEmpty(String value) {
		return value != null && value.length() > 0;
	}

	static boolean isNumeric(String value) {
		return isNotEmpty(value) && value.matches("-?[0-9]+");
	}

	/**
	 * スペース ID は正の整数
	 */
	static boolean isValidId(String id) {
		// "12" and "0012" pass; "0", "000", "-5" and "1.5" fail.
		return isNumeric(id) && !id.startsWith("-") && !id.matches("0+");
	}

	static boolean isValidJson(String json) {
		if (!isNotEmpty(json)) {
			return false;
		}
		try {
			// Only a JSON object passes; array text such as "[1]" fails.
			new JSONObject(json);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String join(List<?> values, char separator) {
		StringBuilder builder = new StringBuilder();
		for (Object value : values) {
			// The separator goes in only once some text has been written, so leading empty values
			// add nothing: "", "a", "b" with ',' gives "a,b".
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(value);
		}
		return builder.toString();
	}

	/**
	 * プロセスの起動時刻 (UNIX 時間 ms)
	 */
	static long getLaunchTime(Context context) {
		long now = System.currentTimeMillis();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Subtracts the time since process start from now: now 1,000,000 ms, elapsed realtime
			// 50,000 and start 20,000 give 970,000. Before Android N, the current time is returned
			// as is.
			return now - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
		}
		return now;
	}
}
