/*
 * Schedules a one-off notification for tomorrow at 17:00 about answered questions that match a
 * keyword the user saved. schedule replaces any pending job of this kind with one that carries the
 * keyword, and records the keyword in AppPreferences. cancel removes the job only when asked for
 * that same recorded keyword. At run time onRunJob clears the record, searches for questions
 * answered in the last hour, and posts a notification through showKeywordNotification when any
 * exist. Every job shares one tag, so only one keyword is pending at a time.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;
import com.firebase.jobdispatcher.Trigger;

import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.YMainActivity;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.ChiebukuroNotificationChannel;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.NotificationBuilderFactory;
import jp.co.weltalin.android.ychiebukuro.model.ModelProvider;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

/**
 * キーワードを保存した翌日の17時に、関連する新着質問を知らせる通知
 */
public class RelatedQuestionKeywordPushService extends SimpleJobService {

    /**
     * The repository is taken when the service object is created.
     */
    private ModelProvider repository = ChiebukuroApplication.getInstance().getModel();

    public static void schedule(Context context, String keyword) {
        // 実行時刻の設定
        final Calendar calendar = Calendar.getInstance();
        // The day is added before the time is set, so the target is always tomorrow at 17:00, even
        // when this is called before 17:00 today. Example: called at 10:00, the target is 31 hours
        // ahead, so diffSecond is 111,600 and the window closes an hour later, at 115,200.
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long now = System.currentTimeMillis();
        // Integer division drops any fraction of a second; a gap of one to two days fits easily in
        // an int.
        int diffSecond = (int) ((calendar.getTimeInMillis() - now) / 1000L);

        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);

        // 実行予約
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job.Builder builder = dispatcher.newJobBuilder();
        builder.setService(RelatedQuestionKeywordPushService.class);
        builder.setRecurring(false);
        builder.setTag("ychiebukuro_related_question_keyword_push");
        builder.setTrigger(Trigger.executionWindow(diffSecond, diffSecond + 3600));
        // Replace-current is off, but the explicit cancel below still drops the previous keyword's
        // job. Lifetime 2 is the library's forever setting, so the job survives a reboot.
        builder.setReplaceCurrent(false);
        builder.setLifetime(2);
        builder.setExtras(bundle);
        Job job = builder.build();
        dispatcher.cancel("ychiebukuro_related_question_keyword_push");
        dispatcher.schedule(job);

        // AppPreferencesに保存
        AppPreferences prefs = new AppPreferences(ChiebukuroApplication.getInstance());
        // The keyword is recorded so that cancel can tell whether it is the pending one; onRunJob
        // clears it again.
        prefs.relatedQuestionKeyword().set(keyword);
    }

    @Override
    @SuppressLint("CheckResult")
    public int onRunJob(JobParameters params) {
        // A missing or empty keyword ends the job with success and shows nothing.
        if (params.getExtras() == null || TextUtils.isEmpty(params.getExtras().getString("keyword"))) {
            return 0;
        }
        AppPreferences prefs = new AppPreferences(ChiebukuroApplication.getInstance());
        // The keyword is cleared before the search, so once the job has started, cancel no longer
        // matches it.
        prefs.relatedQuestionKeyword().set("");
        // Searches for questions answered between one hour before now and now. The outcome is
        // handled only in the callbacks below, and the job returns 0 (success) regardless of that
        // outcome.
        this.repository.getQuestionListModel().fetchAnsweredQuestions(params.getExtras().getString("keyword"),
                System.currentTimeMillis() - 3600000L,
                System.currentTimeMillis()).subscribe(
                (Consumer<SearchResultBean>) result -> {
                    if (result == null) {
                        return;
                    }
                    // A notification is shown only when the total count is above zero, and that
                    // count is passed into the message as a string.
                    if (result.getTotalResultsAvailable() > 0) {
                        showKeywordNotification(params.getExtras().getString("keyword"),
                                String.valueOf(result.getTotalResultsAvailable()));
                    }
                }, (Consumer<Throwable>) throwable -> {
                    // 取得に失敗した場合は通知しない
                });
        return 0;
    }

    /**
     * The keyword and the count are formatted into one string, used both as the collapsed text and
     * as the expanded BigTextStyle text. The request code and id are fixed at 1010, so a newer
     * notification of this kind replaces an older one.
     */
    private void showKeywordNotification(String query, String num) {
        Intent intent = new Intent(this, YMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("query", query);
        intent.putExtra("related_question_keyword_push", true);
        String text = getString(R.string.related_question_keyword_text, query, num);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationBuilderFactory(this)
                .createBuilder(ChiebukuroNotificationChannel.GENERAL);
        mBuilder.setSmallIcon(R.drawable.ic_chiebukuro_notification);
        mBuilder.setColor(ContextCompat.getColor(this, R.color.yappicon_color));
        mBuilder.setContentTitle(getString(R.string.related_question_keyword_title));
        mBuilder.setContentText(text);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(PendingIntent.getActivity(this,
                1010, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT));

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager nothing is posted, and the send event is not logged.
        if (mNotificationManager == null) return;
        mNotificationManager.notify(1010, mBuilder.build());

        new AnalyticsTracker(ChiebukuroApplication.getInstance(), "YOUR_SPACE_ID")
                .trackEvent("localpsh",
                        new HashMap<String, String>() {{
                            put("send", "related_question_keyword");
                        }});
    }

    /**
     * 指定したキーワードの通知予約を解除する
     *
     * @param keyword キャンセルする通知予約のキーワード
     */
    public static void cancel(String keyword) {
        final ChiebukuroApplication context = ChiebukuroApplication.getInstance();
        AppPreferences prefs = new AppPreferences(context);
        // A different keyword leaves the pending job and the record untouched.
        if (keyword.equals(prefs.relatedQuestionKeyword().get())) {
            new FirebaseJobDispatcher(new GooglePlayDriver(context))
                    .cancel("ychiebukuro_related_question_keyword_push");
            prefs.relatedQuestionKeyword().set("");
        }
    }

}
