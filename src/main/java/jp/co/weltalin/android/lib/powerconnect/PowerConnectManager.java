/*
 * Gives the library one shared entry point: the host app configures it through chained setters and
 * then calls perform(), which checks the settings and passes the download to PowerConnectService.
 * It keeps only the application context, behind a weak reference. It reads and writes the JSON URL
 * through the shared PowerConnectPreference, which the constructor initialises before use. The
 * dialog fragment and other components call the sendBroadcast* methods to report dialog and
 * notification events. Each event goes out as a broadcast limited to the host app's package, with
 * the campaign id attached.
 */
package jp.co.weltalin.android.lib.powerconnect;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectPreference;
import jp.co.weltalin.android.lib.powerconnect.services.PowerConnectService;

/**
 * キャンペーンのダウンロードを管理するクラス。
 *
 */
public class PowerConnectManager {
    /**
     * Broadcast actions for dialog and notification events; receivers read the campaign id from
     * the EXTRA_KEY_ID string extra.
     */
    public static final String ACTION_DIALOG_SHOW                 = "jp.co.weltalin.android.lib.powerconnect.DialogShow";
    public static final String ACTION_DIALOG_TAPPED_NEGATIVE      = "jp.co.weltalin.android.lib.powerconnect.DialogTappedNegative";
    public static final String ACTION_DIALOG_TAPPED_NEUTRAL       = "jp.co.weltalin.android.lib.powerconnect.DialogTappedNeutral";
    public static final String ACTION_DIALOG_TAPPED_POSITIVE      = "jp.co.weltalin.android.lib.powerconnect.DialogTappedPositive";
    public static final String ACTION_NOTIFICATION_SHOW           = "jp.co.weltalin.android.lib.powerconnect.NotificationShow";
    public static final String ACTION_NOTIFICATION_TAPPED         = "jp.co.weltalin.android.lib.powerconnect.NotificationTapped";
    public static final String EXTRA_KEY_ID = "key_id";

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static PowerConnectManager instance;
    private WeakReference<Context> contextRef;
    private PowerConnectPreference preference;

    /**
     * Zero means not set, and getSmallIconResourceId then falls back to the app icon.
     */
    private int smallIconResourceId = 0;
    /**
     * Defaults to the library dialog style; perform() refuses to run if this is set to 0.
     */
    private int dialogThemeResourceId = R.style.AppTheme_Dialog_PowerConnectLib;
    /**
     * Null or empty means not set in memory, and getUrl then reads the preference value.
     */
    private String url = null;

    private PowerConnectManager(Context context) {
        // Keeping only the application context means the singleton holds no activity.
        context = context.getApplicationContext();
        contextRef = new WeakReference<>(context);
        // The preference must be initialised before getInstance can return it.
        PowerConnectPreference.init(context);
        preference = PowerConnectPreference.getInstance();
    }

    /**
     * Leaves the field unchanged when the context is gone, so the getter can still return 0.
     */
    private void loadSmallIconFromAppInfo() {
        Context context = contextRef.get();
        if(context != null && context.getApplicationInfo() != null) {
            this.smallIconResourceId = context.getApplicationInfo().icon;
        }
    }

    /** getInstance returns singleton instance.
    This method is thread safe.
     */
    public static final synchronized PowerConnectManager getInstance(Context context) {
        // Only the first caller's context is used; context arguments on later calls are ignored.
        if(instance == null) {
            instance = new PowerConnectManager(context);
        }
        return instance;
    }

    /**
     * ダイアログのテーマのリソースIDを返します
     * @return 設定されているr.style.*のリソースID
     */
    public int getDialogThemeResourceId() {
        return dialogThemeResourceId;
    }

    /**
     * 設定されているアイコンのリソースID
     * {@link #setSmallIconResourceId(int)} で設定したリソースIDが有効です。
     * 値が0の場合、アプリ側のIconを返します。
     *
     * @return 設定されているアイコンのリソースID
     */
    public int getSmallIconResourceId() {
        // Any value of 0 or below triggers the fallback, and the app icon is then cached in the
        // field. Calling setSmallIconResourceId(0) therefore restores the fallback on the next
        // read.
        if (smallIconResourceId <= 0) {
            loadSmallIconFromAppInfo();
        }
        return smallIconResourceId;
    }

    /**
     * ダウンロードするJSONファイルのURLを取得します。
     * もし、{@link #setUrl(String)} で値が設定されている場合、その値を、
     * 設定されてない場合、PowerConnectPreference内のURLを取得します。
     * @return ダウンロードするJSONファイルのURL
     */
    public String getUrl() {
        // The preference value is cached into the field on first read. If the preference is empty
        // too, the empty value is returned and perform() throws.
        if(TextUtils.isEmpty(url)) {
            url = preference.getJsonUrl();
        }
        return url;
    }

    /**
     * デバッグモードの取得
     * {@link #setDebugMode(boolean)} で設定された値を返します。
     * @return デバッグモード時は true
     */
    public boolean isDebug() {
        return Const.isDebug();
    }

    /**
     * JSONダウンロードし、 ダイアログ、Notificationの表示などの一連の流れを実行する
     */
    public void perform() {

        // Checks via getUrl(), so a URL kept only in the preference also passes.
        if (this.dialogThemeResourceId == 0) {
            // The field starts as a library style, so 0 here means setDialogThemeResourceId(0) was
            // called.
            throw new RuntimeException("failed. set dialog theme");
        }
        if (TextUtils.isEmpty(getUrl())) {
            throw new RuntimeException("failed. set json url");
        }
        // Both checks must pass before the download service is started with the stored application
        // context.
        PowerConnectService.startDownload(this.contextRef.get());
    }

    /**
     * ダイアログ表示時に通知を送ります
     * @param id ダイアログID
     */
    public void sendBroadcastDialogShow(final String id) {
        sendBroadcast(ACTION_DIALOG_SHOW, id);
    }

    /**
     * ダイアログの ネガティブボタンが タップされた際に通知を送ります
     * @param id ダイアログID
     */
    public void sendBroadcastDialogTappedNegative(final String id) {
        sendBroadcast(ACTION_DIALOG_TAPPED_NEGATIVE, id);
    }

    /**
     * ダイアログの 中立ボタンが タップされた際に通知を送ります
     * @param id ダイアログID
     */
    public void sendBroadcastDialogTappedNeutral(final String id) {
        sendBroadcast(ACTION_DIALOG_TAPPED_NEUTRAL, id);
    }

    /**
     * ダイアログの ポジティブボタンが タップされた際に通知を送ります
     * @param id ダイアログID
     */
    public void sendBroadcastDialogTappedPositive(final String id) {
        sendBroadcast(ACTION_DIALOG_TAPPED_POSITIVE, id);
    }

    /**
     * Notification 表示時に通知を送ります
     * @param id ID
     */
    public void sendBroadcastNotificationShow(final String id) {
        sendBroadcast(ACTION_NOTIFICATION_SHOW, id);
    }

    /**
     * Notification タップされた際に通知を送ります
     * @param id ID
     */
    public void sendBroadcastNotificationTapped(final String id) {
        sendBroadcast(ACTION_NOTIFICATION_TAPPED, id);
    }

    /**
     * デバッグモードの設定
     * {@link Const#setDebugMode(boolean)}をラップしたメソッドです。
     * デフォルト: false
     * @param enable デバッグモードにする場合は true
     * @return PowerConnectManager
     */
    public PowerConnectManager setDebugMode(boolean enable) {
        Const.setDebugMode(enable);
        return this;
    }

    /**
     * ダイアログのテーマを指定します
     * {@link #getDialogThemeResourceId()}が設定されているr.style.*のリソースIDを返します。
     * デフォルトは R.style.AppTheme_Dialog_PowerConnectLib です。
     * @param resourceId 設定するリソースID
     * @return PowerConnectManager
     */
    public PowerConnectManager setDialogThemeResourceId(int resourceId) {
        // Passing 0 makes the next perform() throw.
        this.dialogThemeResourceId = resourceId;
        return this;
    }

    /**
     * 通知(Notification)で利用するデフォルトのアイコンを設定します
     * {@link #getSmallIconResourceId()}を実行すると、
     * 設定されたリソースIDがNotificationのデフォルトアイコンとして利用されます。
     * @param resourceId リソースID
     * @return PowerConnectManager
     */
    public PowerConnectManager setSmallIconResourceId(int resourceId) {
        this.smallIconResourceId = resourceId;
        return this;
    }

    /**
     * キャンペーン配信先のJSONファイルのURLを設定し、PowerConnectPreference にも保存します。
     * @param url キャンペーン配信先のJSONファイルが格納されているURL
     * @return PowerConnectManager
     */
    public PowerConnectManager setUrl(String url) {
        // Writes both the field and the preference; with a null or empty value, the next getUrl
        // reads the preference again.
        this.url = url;
        preference.setJsonUrl(url);
        return this;
    }

    /**
     * Broadcastを送付します
     */
    private void sendBroadcast(final String action, final String id) {
        Intent intent = new Intent(action);
        Context context = contextRef.get();
        // Setting the package limits delivery to receivers inside the host app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KEY_ID, id);
        context.sendBroadcast(intent);
    }
}
