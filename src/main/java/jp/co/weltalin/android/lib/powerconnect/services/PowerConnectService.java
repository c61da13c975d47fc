/*
 * Builds the campaign list and shows campaign notifications as queued background work.
 * startDownload schedules a repeating alarm and enqueues a download. The download reads the
 * campaign JSON from the cache file for the manager's URL, parses each item into a
 * PowerConnectData and stores the list through PowerConnectHelper. The alarm sends a broadcast to
 * PowerConnectReceiver, whose download branch calls startDownload again, so each cycle re-arms the
 * alarm and queues one more download. startNotification queues a single campaign, which
 * onHandleWork then shows.
 */
package jp.co.weltalin.android.lib.powerconnect.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import common.lib.base.tools.android.net.CacheFileHelper;
import common.lib.base.tools.android.net.ConnectionTypeHelper;
import common.lib.base.tools.android.util.AnalyticsHelper;
import common.lib.base.tools.android.util.ConnectivityHelper;
import common.lib.base.tools.android.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.weltalin.android.lib.powerconnect.Const;
import jp.co.weltalin.android.lib.powerconnect.PowerConnectManager;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectData;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectHelper;
import jp.co.weltalin.android.lib.powerconnect.recievers.PowerConnectReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * キャンペーンのダウンロード・通知を処理するサービスクラスです。
 */
public class PowerConnectService extends JobIntentService {

	private static final String logTag = PowerConnectService.class.getSimpleName();

	/**
	 * キャンペーンのダウンロードアクション
	 */
	public static final String ACTION_CAMPAIGN_DOWNLOAD = "jp.co.weltalin.android.ybackup.services.ACTION_CAMPAIGN_DOWNLOAD";

	/**
	 * キャンペーンの通知アクション
	 */
	public static final String ACTION_CAMPAIGN_SHOW_NOTIFICATION = "jp.co.weltalin.android.ybackup.services.ACTION_CAMPAIGN_SHOW_NOTIFICATION";

	/**
	 * Returns an empty list when there is no items key. Required fields are read with getString
	 * and dates with parse, so one item that lacks a field or has a bad date throws and discards
	 * the whole list, not just that item.
	 */
	private List<PowerConnectData> parseCampaigns(JSONObject object) throws ParseException, JSONException {

		List<PowerConnectData> list = new ArrayList<PowerConnectData>();

		if (!object.has("items")) {
			return list;
		}

		// The Z pattern expects a numeric offset such as +0900; each date is kept both as the raw
		// string and as epoch milliseconds.
		SimpleDateFormat formatter = AnalyticsHelper.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		JSONArray items = object.getJSONArray("items");
		int count = items.length();

		for (int i = 0; i < count; i++) {
			JSONObject item = items.getJSONObject(i);

			PowerConnectData data = new PowerConnectData();
			data.id = item.getString("id");
			data.startDateString = item.getString("start_date");
			Date startDate = formatter.parse(data.startDateString);
			data.startDate = startDate.getTime();

			data.endDateString = item.getString("end_date");
			Date endDate = formatter.parse(data.endDateString);
			data.endDate = endDate.getTime();

			// Missing optional fields fall back: app_version to 0 and package_name to null.
			data.appVersion = item.optInt("app_version", 0);

			data.packageName = item.optString("package_name", null);

			JSONObject dialog = item.optJSONObject("dialog");
			if (dialog != null) { // ダイアログあり
				data.hasDialog = true;
				data.dialog.showTiming = dialog.getString("show_timing");
				data.dialog.title = dialog.getString("title");
				data.dialog.message = dialog.getString("message");
				data.dialog.positiveButtonLabel = dialog.getString("positive_button");
				data.dialog.negativeButtonLabel = dialog.getString("negative_button");
                data.dialog.neutralButtonLabel = dialog.getString("neutral_button");
				// 解像度切り替え
				if (ConnectionTypeHelper.isLowResolution(getApplicationContext())) {
					// Low-resolution devices get xh_image_url and others get xxh_image_url;
					// optString gives an empty string when the chosen key is absent.
					data.dialog.imageUrl = dialog.optString("xh_image_url");
				} else {
					data.dialog.imageUrl = dialog.optString("xxh_image_url");
				}
				// isNull is true for an absent key as well as for a JSON null, so in both cases
				// iconUrl keeps its default.
				if (!dialog.isNull("icon_url")) {
					data.dialog.iconUrl = dialog.optString("icon_url");
				}
				data.dialog.linkUrl = dialog.getString("link_url");
			}

			// ステータスバー通知
			JSONObject notification = item.optJSONObject("notification");
			if (notification != null) {
				data.hasNotification = true;
				data.notification.title = notification.getString("title");
				data.notification.message = notification.getString("message");
				data.notification.ticker = notification.getString("ticker");
				// link_url becomes null when absent, while icon_url and summary_text become empty
				// strings.
				data.notification.linkUrl = notification.optString("link_url", null);
				data.notification.iconUrl = notification.optString("icon_url");
				data.notification.summary = notification.optString("summary_text");
			}

			list.add(data);
		}
		return list;
	}

	private void downloadCampaigns() {
		// When the device is offline or no URL is set, setList is not called at all.
		if (!ConnectivityHelper.isOnline(getApplicationContext())) {
			return;
		}
		PowerConnectManager manager = PowerConnectManager.getInstance(getApplicationContext());
		
		String url = manager.getUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		BufferedReader reader = null;
		try {
			File cacheFile = CacheFileHelper.getCacheFile(getApplicationContext(), "GET", url,
					"campaign.json");
			reader = new BufferedReader(new FileReader(cacheFile));
			StringBuilder stringBuilder = new StringBuilder();

			String line;
			// Lines are joined without separators; for JSON that is harmless, since newlines
			// between tokens are only whitespace.
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			String body = stringBuilder.toString();

			if (Const.isDebug()) Log.d(logTag, "body:" + body);

			JSONObject campaignObject = new JSONObject(body);
			List<PowerConnectData> list = parseCampaigns(campaignObject);
			PowerConnectHelper.setList(list);
		} catch (Exception e) {
			// Any failure, from opening the file to parsing a single item, skips setList and is
			// only logged in debug builds.
			if (Const.isDebug()) Log.d(logTag, "onHandleIntent", e);
		} finally {
			IoUtils.closeQuietly(reader);
		}

	}

	/**
	 * キャンペーンデータのダウンロードを開始します。
	 * @param context
	 */
	public static void startDownload(Context context) {
		Intent intent = new Intent(context, PowerConnectService.class);
		intent.setAction(ACTION_CAMPAIGN_DOWNLOAD);
		// The alarm is scheduled before the work is queued, on every call, so each download also
		// re-arms the next alarm.
		scheduleRepeatingDownload(context, intent);
		enqueueWork(context, PowerConnectService.class, 0, intent);
	}

	/**
	 * 通知を開始します。
	 * @param context
	 * @param data 通知情報
	 */
	public static void startNotification(Context context, PowerConnectData data) {
		Intent intent = new Intent(context, PowerConnectService.class);
		intent.setAction(ACTION_CAMPAIGN_SHOW_NOTIFICATION);
		// The campaign id goes into the intent data, so notification intents for different
		// campaigns differ in their data.
		Uri uri = Uri.fromParts("ybackup_alarm://", data.id, "");
		intent.setData(uri);
		intent.putExtra("key_campaign_data", data);
		enqueueWork(context, PowerConnectService.class, 0, intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		String action = intent.getAction();

		if (TextUtils.isEmpty(action)) return;

		if (Const.isDebug()) {
			Log.d(logTag, "action:" + action);
		}

		// Download work and notification work are told apart by action; an intent with neither
		// action does nothing.
		if (TextUtils.equals(action, ACTION_CAMPAIGN_DOWNLOAD)) {
			downloadCampaigns();
		} else if (TextUtils.equals(action, ACTION_CAMPAIGN_SHOW_NOTIFICATION)) {
			PowerConnectData data = (PowerConnectData) intent
					.getSerializableExtra("key_campaign_data");

			PowerConnectHelper.showNotification(getApplicationContext(), data);
		}

	}

	private static void scheduleRepeatingDownload(Context context, Intent intent) {
		// The broadcast copies the download intent but retargets it at PowerConnectReceiver.
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new
		// setInexactRepeating call replaces the earlier alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(intent).setClass(context, PowerConnectReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

		Context ctx = context.getApplicationContext();
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		if (am == null) { return; }

		// 6 時間ごとにアラームを起動
		long interval = 1000 * 3600 * 6;

		// The first alarm comes one interval after now, and later ones come roughly every
		// interval. RTC uses wall-clock time and does not wake a sleeping device. The interval is
		// 1000 * 3600 * 6 = 21,600,000 ms, which fits in int before it widens to long.
		am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pi);
	}
}
