/*
 * Builds the map of device, app and user fields sent with requests, keyed by short parameter
 * names. getCommonParams is the entry point: it adds the build and user values held in static
 * fields, and then, if it has a context, calls the helper methods for package, app name, version,
 * screen size, orientation and network state. The user id and external organization flag are
 * static state set through the setters, which LoggerManager calls while it reads its settings. The
 * helpers turn missing data into an empty string, false or null.
 */
package jp.co.weltalin.android.yas.yaplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * ロガーにすべてのリクエストで送信するデバイス情報等を管理するクラス。
 *
 */

class DeviceInfo {
    static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // An empty or null language becomes "", so the "ul" value is never null.
        return TextUtils.isEmpty(language) ? "" : language;
    }

    /**
     * Returns the manifest versionName. It returns "" when the package is not found or the name is
     * empty.
     */
    static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appVersion = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // NOP
        }
        appVersion = TextUtils.isEmpty(appVersion) ? "" : appVersion;
        return appVersion;
    }

    /**
     * With a null context the map holds only the nine values that need no context. "aui" is null
     * until setUserId has run.
     */
    static Map<String, Object> getCommonParams(Context context) {
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put("lsn", LoggingSourceName);
        commonParams.put("lsv", LoggingSourceVersion);
        commonParams.put("mdi", model);
        commonParams.put("ds", "app");
        commonParams.put("al", sdkVersion);
        commonParams.put("ul", getLanguage());
        commonParams.put("uaui", externalOrganization);
        commonParams.put("aui", userId);
        commonParams.put("mti", terminalId);

        // Every context-based value below is skipped here, so callers must allow "ai", "av", "sw"
        // and the rest to be absent.
        if (context == null) {
            return commonParams;
        }

        commonParams.put("ai", getPackageName(context));
        commonParams.put("an", getAppName(context));
        commonParams.put("av", getAppVersion(context));

        // Width and height are stored as strings, for example "1080" and "1920". They become ""
        // when the display metrics are missing.
        if (context.getResources().getDisplayMetrics() != null) {
            commonParams.put("sw",
                    String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
            commonParams.put("sh",
                    String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
        } else {
            commonParams.put("sw", "");
            commonParams.put("sh", "");
        }

        commonParams.put("do", getOrientation(context));
        // This value is a Boolean in the map, not a string.
        commonParams.put("io", isNetworkConnected(context));

        // "ct" and "mnt" are left out of the map, not stored as null, when their helpers return
        // null.
        String connectionType = getConnectionType(context);
        if (connectionType != null) {
            commonParams.put("ct", connectionType);
        }
        String mobileNetworkType = getMobileNetworkType(context);
        if (mobileNetworkType != null) {
            commonParams.put("mnt", mobileNetworkType);
        }

        return commonParams;
    }

    /**
     * Returns null when there is no active network. The codes are the platform's type constants: 1
     * (TYPE_WIFI) gives "wifi", 0 (TYPE_MOBILE) gives "mobile", and any other code gives "other".
     */
    static String getConnectionType(Context context) {
        final Integer networktype = getNetworkTypeCode(context);
        if (networktype == null) {
            return null;
        }

        switch (networktype) {
            case 1:
                return "wifi";
            case 0:
                return "mobile";
            default:
                return "other";
        }
    }

    /**
     * Maps the current configuration to "portrait" or "landscape". Any other value, including
     * undefined, gives "".
     */
    static String getOrientation(Context context) {
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";

            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";

            // Falls through to default, so undefined orientation gives "".
            case Configuration.ORIENTATION_UNDEFINED:
                // do nothing
            default:
                return "";
        }
    }

    /**
     * Returns null only when there is no telephony service. Otherwise the result is always one of
     * "2g", "3g", "4g" or "other", so "mnt" is set on most devices.
     */
    static String getMobileNetworkType(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return null;
        }

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";

            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Unknown falls through to default and gives "other", the same as any type not listed.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // do nothing
            default:
                return "other";
        }
    }

    /**
     * Returns null when either the connectivity service or the active network is missing. This
     * lets getConnectionType leave "ct" out instead of guessing.
     */
    private static Integer getNetworkTypeCode(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return null;
        }

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return null;
        }

        return networkInfo.getType();
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns false when the service is missing, there is no active network, or the active network
     * is not connected.
     */
    static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A non-zero label resource takes priority over nonLocalizedLabel. For example, labelRes 0
     * with nonLocalizedLabel "Foo" gives "Foo". A null or empty result becomes "".
     */
    static String getAppName(Context ctx) {
        ApplicationInfo info = ctx.getApplicationInfo();
        int stringId = info.labelRes;
        String label = (info.nonLocalizedLabel == null) ? "" : info.nonLocalizedLabel.toString();
        if (stringId != 0) {
            label = ctx.getString(stringId);
        }

        label = TextUtils.isEmpty(label) ? "" : label;
        return label;
    }

    static void setUserId(String userId) {
        DeviceInfo.userId = userId;
    }

    static void setExternalOrganization(boolean externalOrganization) {
        DeviceInfo.externalOrganization = externalOrganization;
    }

    /**
     * These are fixed values read from the build, sent as "lsn", "lsv", "mdi" and "al".
     */
    final static String LoggingSourceName = "YASYahooAnalyticsLogger-Android";
    final static String LoggingSourceVersion = "1.4.0";
    final static String model = android.os.Build.MODEL;
    final static String sdkVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
    /**
     * userId and externalOrganization are shared static state written by the setters above.
     * terminalId starts null, and no method here assigns it.
     */
    static String userId;
    static boolean externalOrganization;
    static String terminalId = null;
}
