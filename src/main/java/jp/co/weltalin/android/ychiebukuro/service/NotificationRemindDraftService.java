/*
 * Schedules and posts a single reminder, one day after scheduling, for the question draft kept in
 * AppPreferences. buildReminder returns an unscheduled one-shot job under a fixed tag, and
 * cancelReminder removes the job with that tag. Because the job replaces any current one with the
 * same tag, only one such reminder is pending at a time. When the job runs, onRunJob reads the
 * saved question text at that moment and posts it in a notification that reopens the main screen.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;
import com.firebase.jobdispatcher.Trigger;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.YMainActivity;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.constants.ChiebukuroNotificationChannel;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.NotificationBuilderFactory;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

/**
 * 下書きを作成してから1日後に質問の下書きを促す通知
 */
public class NotificationRemindDraftService extends SimpleJobService {

    /**
     * Uses the same fixed tag as buildReminder, so it cancels whatever reminder that method
     * produced.
     */
    public static void cancelReminder(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.cancel("ychiebukuro_remind_draft");
    }

    /**
     * Returns the job without scheduling it. The window is 86,400 to 86,459 seconds: one day plus
     * up to 59 seconds. A new job replaces a pending one with the same tag, and lifetime 1 means
     * it does not survive a reboot.
     */
    public static Job buildReminder(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job.Builder builder = dispatcher.newJobBuilder();
        builder.setService(NotificationRemindDraftService.class);
        builder.setTrigger(Trigger.executionWindow(86400, 86400 + 59));
        builder.setTag("ychiebukuro_remind_draft");
        builder.setReplaceCurrent(true);
        builder.setRecurring(false);
        builder.setLifetime(1);
        return builder.build();
    }

    @Override
    public int onRunJob(JobParameters params) {
        final AppPreferences prefs = new AppPreferences(this);

        Intent intent = new Intent(this, YMainActivity.class);
        intent.putExtra("remind_draft_push", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code and notification id are fixed at 1002, so a new reminder replaces an
        // older notification and its pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                1002, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationBuilderFactory(this)
                .createBuilder(ChiebukuroNotificationChannel.GENERAL);
        mBuilder.setSmallIcon(R.drawable.ic_chiebukuro_notification);
        mBuilder.setColor(ContextCompat.getColor(this, R.color.yappicon_color));
        mBuilder.setContentTitle(getString(R.string.notice_draft_que_reminder_content));
        // The text is read when the job runs rather than when it was scheduled, so edits made to
        // the draft in between are shown.
        mBuilder.setContentText(prefs.savedQuestionContent().get());
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1002, mBuilder.build());

        new AnalyticsTracker(ChiebukuroApplication.getInstance(), "YOUR_SPACE_ID")
                .trackEvent("localpsh",
                        new HashMap<String, String>() {{
                            put("send", "draftque");
                        }});

        // Always returns 0, the library's success result, so the job is never retried.
        return 0;
    }

}
