/*
 * Checks parameter keys and values, and reads app and device details: the version name cached by
 * init, the app label, the version code and the active network type. Each lookup returns ""
 * instead of throwing when the platform call fails.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * パラメータのキーと値の検査、およびアプリ・端末情報の取得
 */
class KeyFilter {
	private static String appVersion = "";

	/**
	 * StartupHelper.init から呼ばれ、アプリのバージョンを控える
	 */
	static void init(Context context) {
		// Until this runs, getAppVersion returns "".
		appVersion = getPackageVersionName(context);
	}

	/**
	 * 英数字と _ - のみ、1〜64 文字
	 */
	static boolean isValidKey(String key) {
		// The whole key must match: "page_id-2" passes, while "" and a 65-character key fail.
		return key != null && key.matches("[A-Za-z0-9_\\-]{1,64}");
	}

	static boolean isValidValue(String value) {
		// Only length is bounded, so an empty value passes and null fails; 2048 characters pass
		// and 2049 fail.
		return value != null && value.length() <= 2048;
	}

	/**
	 * "_" で始まるキーは SDK が使うため、呼び出し側からは送れない
	 */
	static boolean isAllowedKey(String key) {
		return key != null && !key.startsWith("_");
	}

	static String getAppVersion() {
		return appVersion;
	}

	static String getAppName(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			CharSequence label = context.getPackageManager().getApplicationLabel(info);
			return label == null ? "" : label.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * versionCode の文字列
	 */
	static String getPackageVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return String.valueOf(info.versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	private static String getPackageVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "wifi", "mobile" などの回線種別。取得できなければ ""
	 */
	static String getConnectionType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) SensCore.getInstance().appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null) {
				return "";
			}
			// Types other than Wi-Fi and mobile, such as Ethernet, map to "other". No active
			// network, or a null appContext, which throws inside the try, gives "".
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				return "other";
			}
		} catch (Exception e) {
			return "";
		}
	}
}
