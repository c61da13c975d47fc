/*
 * Keeps one process-wide list of campaign records and decides for each one whether it may be shown
 * as a dialog in an activity or as a system notification. setList fills the shared list, and the
 * list-scanning showDialog and showPowerConnectNotification then walk it under its lock. The
 * dialog path checks installed package, dialog presence, date window, the "don't show" flag,
 * minimum app version and any existing campaign dialog before adding PowerConnectDialogFragment.
 * The notification path filters records and passes them to PowerConnectService, while
 * showNotification builds and posts one notification and records when it was shown.
 * PowerConnectPreference.init is always called before getInstance, since getInstance throws
 * without it.
 */
package jp.co.weltalin.android.lib.powerconnect.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import lib.android.common.core.base.util.BitmapUtils;
import lib.android.common.core.base.util.HttpUtils;
import lib.android.common.core.base.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.lib.powerconnect.Const;
import jp.co.weltalin.android.lib.powerconnect.PowerConnectManager;
import jp.co.weltalin.android.lib.powerconnect.channel.NotificationChannelFactory;
import jp.co.weltalin.android.lib.powerconnect.dialog.PowerConnectDialogFragment;
import jp.co.weltalin.android.lib.powerconnect.recievers.PowerConnectReceiver;
import jp.co.weltalin.android.lib.powerconnect.services.PowerConnectService;

public class PowerConnectHelper {
    private static final String logTag = "PowerConnectHelper";

    public static final String EXTRA_KEY_CAMPAIGN_DATA = "key_campaign_data";

    /**
     * Shared by every static method here; it is locked on itself while it is replaced or scanned,
     * so a scan never sees a half-replaced list.
     */
    private static final List<PowerConnectData> campaignList = new ArrayList<>();

    /**
     * Both bounds are inclusive and compared with System.currentTimeMillis, so startDate and
     * endDate are epoch milliseconds; e.g. start 1000 and end 2000 gives true at now 2000 and
     * false at 2001.
     */
    private static final boolean isDurationCampaign(PowerConnectData item) {
        long now = System.currentTimeMillis();
        if (now < item.startDate) {
            if (Const.isDebug()) {
                Log.d(logTag, "isDurationCampaign:キャンペーン前:" + item.id);
            }
            return false;
        }
        if (now > item.endDate) {
            if (Const.isDebug()) {
                Log.d(logTag, "isDurationCampaign:キャンペーン終了:" + item.id);
            }
            return false;
        }
        return true;
    }

    /**
     * キャンペーンの一覧を取得します。
     *
     * @return キャンペーンの一覧
     */
    public static List<PowerConnectData> getList() {
        // Returns the shared list object itself, so changes made through it are what later scans
        // see.
        synchronized (campaignList) {
            return campaignList;
        }
    }

    /**
     * キャンペーンの一覧を設定します。
     *
     * @param list キャンペーンの一覧
     */
    public static void setList(List<PowerConnectData> list) {
        // A null argument leaves the current campaigns untouched, while an empty list clears them.
        if (list == null) {
            return;
        }

        synchronized (campaignList) {
            campaignList.clear();
            campaignList.addAll(list);
        }
    }

    /**
     * Key names for the fields of a campaign record, such as dates, URLs, texts and button labels.
     */
    public static final class TAGS {
        public static final String TAG_ID = "id";
        public static final String TAG_START_DATE = "start_date";
        public static final String TAG_END_DATE = "end_date";
        public static final String TAG_PACKAGE_NAME = "package_name";
        public static final String TAG_APP_VERSION = "app_version";
        public static final String TAG_LINK_URL = "link_url";
        public static final String TAG_ICON_URL = "icon_url";
        public static final String TAG_TICKER = "ticker";
        public static final String TAG_TITLE = "title";
        public static final String TAG_MESSAGE = "message";
        public static final String TAG_SUMMARY_TEXT = "summary_text";
        public static final String TAG_XH_IMAGE_URL = "xh_image_url";
        public static final String TAG_XXH_IMAGE_URL = "xxh_image_url";
        public static final String TAG_POSITIVE_BUTTON = "positive_button";
        public static final String TAG_NEGATIVE_BUTTON = "negative_button";
        public static final String TAG_NEUTRAL_BUTTON = "neutral_button";
        public static final String TAG_SHOW_DATE = "show_date";
        public static final String TAG_SHOW_TIMING = "show_timing";
        public static final String TAG_DIALOG = "dialog";
        public static final String TAG_NOTIFICATION = "notification";
        public static final String TAG_ITEMS = "items";
    }


    /**
     * Values naming when a notification is triggered: on power connect or on power disconnect.
     */
    public static final class NOTIFICATION_SHOW_TIMING {
        public static final String POWER_CONNECT = "power_connect";
        public static final String POWER_DISCONNECT = "power_disconnect";
    }

    /**
     * キャンペーンダイアログを表示します。
     * @param activity Activity
     * @param data 表示するキャンペーン情報
     */
    public static boolean showDialog(FragmentActivity activity, PowerConnectData data) {
        if (Const.isDebug()) {
            Log.d(logTag, "showDialog");
        }

        // init only creates the store on its first call, so calling it here is cheap and
        // guarantees getInstance below does not throw.
        PowerConnectPreference.init(activity.getApplicationContext());
        PowerConnectPreference pref = PowerConnectPreference.getInstance();

        String id = data.id;
        if (Const.isDebug()) {
            Log.d(logTag, "id:" + id);
        }

        // An empty packageName skips the installed check, so such a campaign is never rejected for
        // being installed.
        if (!TextUtils.isEmpty(data.packageName) && PackageUtils.isPackageInstalled(activity, data.packageName)) {
            if (Const.isDebug()) {
                Log.d(logTag, "インストール済み:" + id + " packageName:" + data.packageName);
            }
            return false;
        }

        if (!data.hasDialog) {
            if (Const.isDebug()) {
                Log.d(logTag, "ダイアログを保持していない:" + id);
            }
            return false;
        }

        if (!isDurationCampaign(data)) {
            if (Const.isDebug()) {
                Log.d(logTag, "期間外 id:" + id);
            }
            return false;
        }

        if (pref.isCampaignDialogDontShow(id)) {
            if (Const.isDebug()) {
                Log.d(logTag, "すでに表示済みでもう表示しないを押された。id:" + id);
            }
            return false;
        }

        // appVersion is a minimum version code: a campaign needing 12 is rejected on an app at 10.
        // If the lookup fails, the app counts as version 1.
        if (data.appVersion > getAppVersionCode(activity)) {
            if (Const.isDebug()) {
                Log.d(logTag, "バージョン指定範囲外 id:" + id);
            }
            return false;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        // Only one campaign dialog at a time: a fragment already registered under this tag blocks
        // adding another.
        Fragment df = fm.findFragmentByTag("tag_campaign_dialog");
        if (df != null) {
            if (Const.isDebug()) {
                Log.d(logTag, "すでにDialogが表示されている。 :" + df);
            }

            return false;
        }

        if (Const.isDebug()) {
            Log.d(logTag, "df.show id:" + id);
        }

        df = new PowerConnectDialogFragment();
        Bundle args = new Bundle();
        // The whole record travels to the fragment as a Serializable argument under
        // "key_campaign_item".
        args.putSerializable("key_campaign_item", data);
        df.setArguments(args);
        ((PowerConnectDialogFragment) df).show(fm);
        return true;
    }

    /**
     * キャンペーンのNotificationを表示します。
     * @param context Context
     * @param data 表示するキャンペーン情報
     */
    public final static synchronized void showNotification(Context context, PowerConnectData data) {
        // The method is synchronized on the class, so only one notification is built and posted at
        // a time. If the icon cannot be loaded, iconBitmap stays null and the notification is
        // posted without a large icon.
        Bitmap iconBitmap = null;

        try {
            // With no icon URL the app's own launcher icon is used; otherwise the image is fetched
            // with an HTTP GET, and any exception from either branch is only logged.
            if (TextUtils.isEmpty(data.notification.iconUrl)) {
                iconBitmap = BitmapUtils.decodeResource(context, context.getApplicationInfo().icon);
            } else {
                Uri iconUri = Uri.parse(data.notification.iconUrl);
                iconBitmap = BitmapUtils.decode(HttpUtils.request(context, "GET", iconUri.toString(), iconUri.getLastPathSegment()));
            }
        } catch (Exception e) {
            if (Const.isDebug()) {
                Log.d(logTag, "error", e);
            }
        }

        PowerConnectPreference.init(context.getApplicationContext());
        PowerConnectPreference pref = PowerConnectPreference.getInstance();

        String id = data.id;
        String title;
        // The flag is checked after the icon download, so a campaign marked "don't show" still
        // costs the request but posts nothing and records no time.
        if (pref.isCampaignDialogDontShow(id)) {
            return;
        }

        // Notifications are built against the channel id "PowerConnect".
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "PowerConnect");
        title = data.notification.title;

        if (Const.isDebug()) {
            title = data.id + ":" + data.notification.title;
        }

        // Tapping sends a broadcast to PowerConnectReceiver carrying the link URL as data and the
        // whole record as an extra.
        Intent mViewIntent = new Intent(context, PowerConnectReceiver.class);
        mViewIntent.setAction("jp.co.weltalin.android.lib.powerconnect.ACTION_POWER_CONNECT_SHOW");
        mViewIntent.setData(Uri.parse(data.notification.linkUrl));
        mViewIntent.putExtra(PowerConnectHelper.EXTRA_KEY_CAMPAIGN_DATA, data);
        // Request code 0 with FLAG_CANCEL_CURRENT means each new notification cancels the pending
        // intent of the previous one, so only the latest record is delivered on tap.
        PendingIntent viewPendingIntent = PendingIntent.getBroadcast(context, 0, mViewIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setTicker(data.notification.ticker);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText((CharSequence) data.notification.message);
        mBuilder.setAutoCancel(true);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setContentIntent(viewPendingIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Validate & Set small icon
        PowerConnectManager mgr = PowerConnectManager.getInstance(context);
        // Without a manager there is no small icon, and a notification cannot be built without
        // one, so nothing is posted or recorded.
        if (mgr == null) {
            Log.e(PowerConnectHelper.class.getName(), "It has occurred illegal state.");
            return;
        }
        int smallIcon = mgr.getSmallIconResourceId();
        // A non-positive resource id aborts before the shown time is stored, so
        // canShowNotification will still allow this campaign next time.
        if (smallIcon > 0) {
            mBuilder.setSmallIcon(smallIcon);
        } else {
            Log.e(PowerConnectHelper.class.getName(), "It has set invalid smallIcon " + smallIcon);
            return;
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(data.notification.message);
        style.setSummaryText(data.notification.summary);
        mBuilder.setStyle(style);

        if (iconBitmap != null) {
            mBuilder.setLargeIcon(iconBitmap);
        }

        NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Channels exist only from Android O; creating a channel that already exists does not
            // duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(NotificationChannelFactory.make(""));
            }
            // The fixed notification id 2 means a newly posted campaign replaces the one currently
            // shown.
            notificationManager.notify(2, mBuilder.build());
        }

        // This timestamp starts the five-day gap enforced by canShowNotification.
        pref.setCampaignNotificationShowedTime(id);

        mgr.sendBroadcastNotificationShow(id);
    }

    /**
     * キャンペーンの通知を表示します。
     * @param context Context
     */
    public static final void showPowerConnectNotification(Context context, String notificationShowingTiming) {
        // The lock is held for the whole scan, so setList waits until every campaign has been
        // checked.
        synchronized (campaignList) {
            for (PowerConnectData data : campaignList) {
                String id = data.id;

                if (!isDurationCampaign(data)) {
                    continue;
                }

                if (!canShowNotification(context, data)) {
                    continue;
                }

                if (PackageUtils.isPackageInstalled(context, data.packageName)) {
                    if (Const.isDebug()) {
                        Log.d(logTag, "showPowerConnectNotification:すでにアプリを持っている:" + notificationShowingTiming + " id:" + id);
                    }
                    continue;
                }

                // Every record passing the checks is handed to the service, so several campaigns
                // can be started in one call.
                PowerConnectService.startNotification(context, data);
            }
        }
    }

    /**
     * Rejects records without notification data, shown less than five days ago, whose package is
     * installed, or marked "don't show". A never-shown campaign reads 0, so the elapsed time is
     * huge and it passes; one shown at time T is rejected until T plus 432,000,000 ms.
     */
    private static final boolean canShowNotification(Context context, PowerConnectData item) {
        String id = item.id;
        PowerConnectPreference.init(context.getApplicationContext());
        PowerConnectPreference pref = PowerConnectPreference.getInstance();

        if (!item.hasNotification) {
            if (Const.isDebug()) {
                Log.d(logTag, "canNotification:Notification情報を保持していない:" + id);
            }
            return false;
        }

        long showedTime = pref.getCampaignNotificationShowedTime(id);
        if (System.currentTimeMillis() - showedTime < TimeUnit.DAYS.toMillis(5)) {
            if (Const.isDebug()) {
                Log.d(logTag, "canNotification:前回から5日未満:" + id);
            }
            return false;
        }

        if (!TextUtils.isEmpty(item.packageName) && PackageUtils.isPackageInstalled(context, item.packageName)) {
            if (Const.isDebug()) {
                Log.d(logTag, "canNotification:isPackageInstalled:" + id);
            }
            return false;
        }

        if (pref.isCampaignDialogDontShow(id)) {
            if (Const.isDebug()) {
                Log.d(logTag, "canNotification:もう表示しない設定:" + id);
            }
            return false;
        }

        return true;
    }

    /**
     * Starts at 1 so a failed package lookup still yields a usable version for the minimum-version
     * comparison in showDialog.
     */
    private final static int getAppVersionCode(Context context) {
        int appVersion = 1;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            if (Const.isDebug()) {
                Log.d(logTag, "failed getAppVersionCode.", e);
            }
        }
        return appVersion;
    }

    /**
     * キャンペーン情報をもとにキャンペーンダイアログを表示します。
     * このメソッドは呼び出し元のActivityで表示する必要があるキャンペーンがあるかを確認し
     * 表示します。
     *
     * @param activity Activity
     * @return 表示したかどうか true:表示した false:表示しなかった
     */
    public static boolean showDialog(FragmentActivity activity) {
        // Campaigns are tried in list order and the first one passing every check is shown, so at
        // most one dialog is added per call. When a campaign dialog already exists, every
        // remaining item fails the same check and the method returns false.
        if (Const.isDebug()) {
            Log.d(logTag, "showDialog");
        }

        synchronized (campaignList) {
            // The store is initialised inside the lock before the loop, so every item can query
            // it.
            PowerConnectPreference.init(activity.getApplicationContext());
            PowerConnectPreference pref = PowerConnectPreference.getInstance();

            for (PowerConnectData item : campaignList) {
                String id = item.id;
                if (Const.isDebug()) {
                    Log.d(logTag, "id:" + id);
                }

                if (!TextUtils.isEmpty(item.packageName) && PackageUtils.isPackageInstalled(activity, item.packageName)) {
                    if (Const.isDebug()) {
                        Log.d(logTag, "インストール済み:" + id + " packageName:" + item.packageName);
                    }
                    continue;
                }

                if (!item.hasDialog) {
                    if (Const.isDebug()) {
                        Log.d(logTag, "ダイアログを保持していない:" + id);
                    }
                    continue;
                }

                if (!isDurationCampaign(item)) {
                    if (Const.isDebug()) {
                        Log.d(logTag, "期間外 id:" + id);
                    }
                    continue;
                }

                if (pref.isCampaignDialogDontShow(id)) {
                    if (Const.isDebug()) {
                        Log.d(logTag, "すでに表示済みでもう表示しないを押された。id:" + id);
                    }
                    continue;
                }

                if (item.appVersion > getAppVersionCode(activity)) {
                    if (Const.isDebug()) {
                        Log.d(logTag, "バージョン指定範囲外 id:" + id);
                    }
                    continue;
                }

                FragmentManager fm = activity.getSupportFragmentManager();
                Fragment df = fm.findFragmentByTag("tag_campaign_dialog");
                if (df != null) {
                    if (Const.isDebug()) {
                        Log.d(logTag, "すでにDialogが表示されている。 :" + df);
                    }
                    continue;
                }

                if (Const.isDebug()) {
                    Log.d(logTag, "df.show id:" + id);
                }

                df = new PowerConnectDialogFragment();
                Bundle args = new Bundle();
                args.putSerializable("key_campaign_item", item);
                df.setArguments(args);
                ((PowerConnectDialogFragment) df).show(fm);
                return true;
            }
        }
        if (Const.isDebug()) {
            Log.d(logTag, "showDialog Failed");
        }

        return false;
    }
}
