/*
 * Persists per-campaign state in a preference file named "power_connect_preference", using
 * BasePreference read and write helpers, behind a single shared instance. init must run before
 * getInstance, and later init calls keep the first instance and its context. Keys are built by
 * appending the campaign id to a fixed prefix.
 */
package jp.co.weltalin.android.lib.powerconnect.model;

import android.content.Context;

import lib.android.common.core.base.preference.BasePreference;

public class PowerConnectPreference extends BasePreference {

    private static PowerConnectPreference instance;

    private PowerConnectPreference(Context context) {
        super(context, "power_connect_preference");
    }

    /**
     * For id "abc" this gives "key_power_connect_dialog_dont_show_abc"; a null id becomes the text
     * "null".
     */
    private String campaignDialogDontShowKey(String id) {
        return String.format("key_power_connect_dialog_dont_show_%s", id);
    }

    private String notificationShowedTimeKey(String id) {
        return String.format("key_power_connect_notification_showed_time_%s", id);
    }

    /**
     * このクラスのインスタンスを取得します。
     *
     * このメソッドは初期化後に有効です。
     *
     * @throws RuntimeException 初期化前に呼び出すとExceptionが発生します。
     * @return インスタンス
     */
    public final static synchronized PowerConnectPreference getInstance() {
        if (instance == null) {
            throw new RuntimeException("Do call after 'init' method.");
        }

        return instance;
    }

    /**
     * このクラスを初期化します。
     * @param context Context
     */
    public final static synchronized void init(Context context) {
        // A later call with another context is ignored because the first instance is kept.
        if (instance == null) {
            instance = new PowerConnectPreference(context);
        }
    }

    /**
     * キャンペーン情報のJsonが存在するURLを設定します。
     * @param url キャンペーン情報のJsonのURL
     */
    public void setJsonUrl(String url) {
        writeString("key_json_url", url);
    }

    /**
     * キャンペーン情報のJsonが存在するURLを取得します。
     * @return キャンペーン情報のJsonのURL
     */
    public String getJsonUrl() {
        return readString("key_json_url", null);
    }

    /**
     * 対象IDのキャンペーンのNotificationの前回表示時間を取得します。
     *
     * @param id 読み込む ID
     * @return 前回表示時間 まだ表示していないときは 0
     */
    public long getCampaignNotificationShowedTime(String id) {
        // The default 0 means "never shown", which always passes the five-day check.
        return readLong(notificationShowedTimeKey(id), 0L);
    }

    /**
     * 対象IDのキャンペーンのNotificationを表示した時間を設定します。
     *
     * @param id 書き込む ID
     */
    public void setCampaignNotificationShowedTime(String id) {
        writeLong(notificationShowedTimeKey(id), System.currentTimeMillis());
    }


    /**
     * 対象IDのキャンペーンのダイアログを今後表示しないかどうかを判定します。
     *
     * @param id 判定するID
     * @return true:表示しない false:表示する
     */
    public boolean isCampaignDialogDontShow(String id) {
        return readBoolean(campaignDialogDontShowKey(id), false);
    }

    /**
     * 対象IDのキャンペーンのダイアログを今後表示しないように設定を保存します。
     * @param id 保存するID
     */
    public void setCampaignDialogDontShow(String id) {
        // Only ever writes true, and nothing here resets the flag.
        writeBoolean(campaignDialogDontShowKey(id), true);
    }
}
