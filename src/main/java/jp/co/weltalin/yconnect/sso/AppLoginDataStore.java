/*
 * Keeps small login-related string values in one private SharedPreferences file: the last logout
 * time and the time the login promotion was last shown, each under a fixed key. Every named method
 * delegates to the generic putValue, getValue or removeValue. Writes and removals go through
 * apply, so the in-memory values change at once and reach disk later. getValue returns null for a
 * key that was never stored or was removed.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.yconnect.signature.AppLogger;

/**
 * データ保存用クラス
 */
public class AppLoginDataStore {
    private static final String logTag = "b";

    private String prefsName = "YconnectAppLoginData";
    private SharedPreferences prefs;

    public AppLoginDataStore(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. Instances created from any
        // Context of the app open the same named file and so see the same values.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void removeLastLogoutTime() {
        removeValue("last_logout_time");
    }

    public void removeLoginPromotionDisplayTime() {
        removeValue("login_promotion_dialog_display_time");
    }

    public void setLastLogoutTime(String lastLogoutTime) {
        putValue("last_logout_time", lastLogoutTime);
    }

    public String getLastLogoutTime() {
        return getValue("last_logout_time");
    }

    public String getLoginPromotionDisplayTime() {
        return getValue("login_promotion_dialog_display_time");
    }

    /**
     * 値を保存します。
     * @param key 保存する値のキー
     * @param data 保存する値
     */
    public void putValue(String key, String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, data);

        /* 非同期で保存する */
        editor.apply();
    }

    /**
     * 値を取得します。
     *
     * @param key キー
     * @return 値(nullを返す場合は、値がまだ保存されていない状態)
     */
    public String getValue(String key) {
        // Passing null as the default is what separates a missing key from a stored value. A
        // stored empty string comes back as "" and is not logged.
        String value = prefs.getString(key, null);
        if(value == null) {
            AppLogger.info(logTag, "Failed to load " + key + ". value is not saved yet." );
        }
        return value;
    }

    public void removeNoCredentialLaunchCount() {
        removeValue("num_of_launched_app_with_no_credentials");
    }

    public void setLoginPromotionDisplayTime(String time) {
        putValue("login_promotion_dialog_display_time", time);
    }

    public void removeValue(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);

        /* 非同期で保存する */
        editor.apply();
    }
}
