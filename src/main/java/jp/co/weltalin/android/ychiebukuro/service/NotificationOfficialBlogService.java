/*
 * Checks the official blog RSS feed at most once an hour and posts a notification when the newest
 * item is later than the one seen before. enqueue queues the work. onHandleWork applies the
 * preference switch and the hourly throttle, then fetches the feed and compares publish dates.
 * showBlogNotification builds and posts the notification. Two values in AppPreferences carry state
 * between runs: the last check time in milliseconds and the last publish date string, and this
 * work writes both.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.YMainActivity;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.constants.ChiebukuroNotificationChannel;
import jp.co.weltalin.android.ychiebukuro.common.constants.JobId;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.NotificationBuilderFactory;
import jp.co.weltalin.android.ychiebukuro.network.request.OfficialBlogRSSRequest;
import jp.co.weltalin.android.ychiebukuro.network.response.OfficialBlogRSSResponse;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

public class NotificationOfficialBlogService extends JobIntentService {

    /**
     * Parses RSS pubDate strings that hold a day name, day, month, year, time and zone offset.
     * Locale.US keeps English day and month names parseable whatever the device language is. Every
     * run shares this one static instance.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    public static void enqueue(Context context) {
        enqueueWork(context, NotificationOfficialBlogService.class,
                JobId.NOTIFICATION_OFFICIAL_BLOG_SERVICE.getId(), new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final AppPreferences prefs = new AppPreferences(ChiebukuroApplication.getInstance());

        final AnalyticsTracker tracker = new AnalyticsTracker(ChiebukuroApplication.getInstance(),
                "YOUR_SPACE_ID");
        // This event is logged before the enabled and throttle checks, so every run is counted,
        // even one that stops early.
        tracker.trackEvent("localpsh",
                new HashMap<String, String>() {{
                    put("set", "blog");
                }});

        if (!prefs.blogNotificationEnabled().get()) {
            return;
        }

        // Example: if the last check was at time T and now is T plus 40 minutes, then T +
        // 3,600,000 ms is still later than now, so the run ends. At T plus 61 minutes the run goes
        // on.
        if (prefs.lastBlogCheckTime().get() + 3600L * 1000L > System.currentTimeMillis()) {
            // Already checked within the last hour
            return;
        }

        // get the blog rss
        prefs.lastBlogCheckTime().set(System.currentTimeMillis());
        // The check time above is saved before this fetch starts. A failed or empty fetch
        // therefore still holds off further checks for an hour.
        OfficialBlogRSSRequest.create().build().fetch().subscribe(response -> {
            OfficialBlogRSSResponse.Channel.Item[] items = response.getChannel().getItem();
            // An empty feed leaves the stored publish date unchanged.
            if (items.length == 0) {
                return;
            }
            try {
                String lastPublishDateString = prefs.lastBlogPublishDate().get();
                // When no date is stored yet, as on the first run, nothing is shown and only the
                // newest date is saved as the baseline. Later runs notify only when items[0] is
                // strictly after that baseline, so the feed is treated as newest first.
                if (!TextUtils.isEmpty(lastPublishDateString)
                        && dateFormat.parse(items[0].getPubDate()).after(
                        dateFormat.parse(lastPublishDateString))) {
                    showBlogNotification(items[0].getTitle(), items[0].getLink());
                }
                // The date is saved whether or not a notification went out, so the same item is
                // never announced twice.
                prefs.lastBlogPublishDate().set(items[0].getPubDate());
            } catch (ParseException e) {
                // If a pubDate fails to parse, the save above is skipped and the stored date stays
                // as it was, so the next run tries again.
                DebugLog.logThrowable(e);
            }
        }, DebugLog::logThrowable);
    }

    /**
     * Tapping the notification opens YMainActivity with the post link in "staff_blog_push". The
     * request code and the notification id are both 2000, so a new blog notification replaces the
     * previous one. FLAG_CANCEL_CURRENT makes the new link replace the extras of the old pending
     * intent.
     */
    private void showBlogNotification(String title, String link) {
        Intent intent = new Intent(this, YMainActivity.class);
        intent.putExtra("staff_blog_push", link);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2000, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationBuilderFactory(this)
                .createBuilder(ChiebukuroNotificationChannel.GENERAL);
        mBuilder.setSmallIcon(R.drawable.ic_chiebukuro_notification);
        mBuilder.setColor(ContextCompat.getColor(this, R.color.yappicon_color));
        mBuilder.setContentTitle(getString(R.string.notice_blog_content));
        mBuilder.setContentText(title);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(2000, mBuilder.build());

        // This event is counted only when a notification is actually posted, unlike the "set"
        // event in onHandleWork.
        new AnalyticsTracker(ChiebukuroApplication.getInstance(), "YOUR_SPACE_ID")
                .trackEvent("localpsh",
                        new HashMap<String, String>() {{
                            put("send", "blog");
                        }});
    }

}
