/*
 * Schedules, cancels and shows a reminder notification for a saved answer draft through Firebase
 * JobDispatcher. buildReminder turns a draft into a one-shot job due an hour later; its extras
 * carry the question id, the draft text and a request code. cancelReminder removes that job by the
 * same tag. When the job fires, onRunJob reads those extras back and posts a notification that
 * reopens the question. requestCodeOf links the pieces: the job tag, the pending intent and the
 * notification id all come from it, so both static methods refer to the same job only for drafts
 * with the same id.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
import jp.co.weltalin.android.ychiebukuro.bean.DraftAnswer;
import jp.co.weltalin.android.ychiebukuro.common.constants.ChiebukuroNotificationChannel;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.NotificationBuilderFactory;

/**
 * 下書きを作成してから1時間後に回答の下書きを促す通知
 */
public class NotificationRemindAnswerDraftService extends SimpleJobService {

    /**
     * A null draft does nothing. The tag is built the same way as in buildReminder, so this
     * cancels exactly the job that buildReminder made for this draft.
     */
    public static void cancelReminder(Context context, DraftAnswer answer) {
        if (answer == null) return;
        int requestCode = requestCodeOf(answer.getId());
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.cancel("ychiebukuro_remind_answer_draft_" + requestCode);
    }

    /**
     * Returns the job without scheduling it; the caller must pass it to a dispatcher. A null draft
     * gives null.
     */
    public static Job buildReminder(Context context, DraftAnswer answer) {
        if (answer == null) return null;
        int requestCode = requestCodeOf(answer.getId());
        Bundle extras = new Bundle();
        extras.putLong("notice_remind_answer_draft_qid", answer.getQid());
        extras.putString("notice_remind_answer_draft_content", answer.getContent());
        extras.putInt("notice_remind_answer_draft_request_code", requestCodeOf(answer.getId()));
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job.Builder builder = dispatcher.newJobBuilder();
        builder.setService(NotificationRemindAnswerDraftService.class);
        // The window runs from 3600 to 3659 seconds after scheduling: one hour, with up to 59
        // seconds of slack.
        builder.setTrigger(Trigger.executionWindow(3600, 3600 + 59));
        builder.setTag("ychiebukuro_remind_answer_draft_" + requestCode);
        // Scheduling the same draft again replaces its pending reminder instead of adding a second
        // one. Lifetime 1 is the library's until-next-boot setting, so a reboot drops the
        // reminder.
        builder.setReplaceCurrent(true);
        builder.setRecurring(false);
        builder.setLifetime(1);
        builder.setExtras(extras);
        return builder.build();
    }

    @Override
    public int onRunJob(JobParameters params) {
        // Without extras there is nothing to show. 2 is the library's fail-without-retry result,
        // while the 0 at the end reports success.
        if (params.getExtras() == null) return 2;

        // A missing key makes getInt return 0.
        int requestCode = params.getExtras().getInt("notice_remind_answer_draft_request_code");
        DebugLog.logDebug(NotificationRemindAnswerDraftService.class.getName(), "onHandleIntent");

        Intent intent = new Intent(this, YMainActivity.class);
        intent.putExtra("remind_answer_draft_push", true);
        intent.putExtra("qid", params.getExtras().getLong("notice_remind_answer_draft_qid"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the per-draft request code keeps the pending intents of different drafts apart, so
        // each one keeps its own qid extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationBuilderFactory(this)
                .createBuilder(ChiebukuroNotificationChannel.GENERAL);
        mBuilder.setSmallIcon(R.drawable.ic_chiebukuro_notification);
        mBuilder.setColor(ContextCompat.getColor(this, R.color.yappicon_color));
        mBuilder.setContentTitle(getString(R.string.notice_draft_answer_reminder_title));
        mBuilder.setContentText(params.getExtras().getString("notice_remind_answer_draft_content"));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id equals the request code, so a new reminder replaces only the
        // notification in its own slot.
        mNotificationManager.notify(requestCode, mBuilder.build());

        new AnalyticsTracker(ChiebukuroApplication.getInstance(), "YOUR_SPACE_ID")
                .trackEvent("localpsh",
                        new HashMap<String, String>() {{
                            put("send", "draftans");
                        }});

        return 0;
    }

    /**
     * Example: id 12345 becomes the string "12345", which is parsed back; 12345 % 100 = 45, giving
     * code 1145. Non-negative ids land in 1100 to 1199. Ids that share their last two digits share
     * a code, a tag and a notification.
     */
    public static int requestCodeOf(long answerId) {
        return 1100 + Integer.parseInt(String.valueOf(answerId)) % 100;
    }

}
