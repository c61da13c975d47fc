/*
 * Scans the user's saved interests and posts notifications about new activity in them.
 * onHandleWork reads the interest ids, skips any whose type is not 0, and routes each of the rest
 * down one of two paths. An interest with a search query goes to checkTopUpdate, which compares
 * the newest update date from a search against a stored baseline for that interest. An interest
 * without a query goes to checkCategoryNewly, which looks for well-answered questions posted in
 * its category within the last hour. A check that finds something calls its show method, which
 * builds and posts the notification and logs a send event. All fetches block, which
 * JobIntentService allows because it runs onHandleWork off the main thread.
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

import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.YMainActivity;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.ChiebukuroNotificationChannel;
import jp.co.weltalin.android.ychiebukuro.common.constants.JobId;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.Factories;
import jp.co.weltalin.android.ychiebukuro.model.ModelProvider;

public class NotificationTopUpdatedService extends JobIntentService {

    /**
     * The repository is taken when the service object is created, so the application instance must
     * already exist by then.
     */
    private ModelProvider repository = ChiebukuroApplication.getInstance().getModel();

    public static void enqueue(Context context) {
        enqueueWork(context, NotificationTopUpdatedService.class,
                JobId.NOTIFICATION_TOP_UPDATED_SERVICE.getId(), Factories.createIntent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // This event is logged before the enabled check, so every run is counted.
        Factories.createTracker(ChiebukuroApplication.getInstance(),
                "YOUR_SPACE_ID").trackEvent("localpsh",
                new HashMap<String, String>() {{
                    put("set", "topupd");
                }});

        if (!Factories.createActionLogger(ChiebukuroApplication.getInstance())
                .topUpdateNotificationEnabled().get()) {
            return;
        }

        // at most one category notification per run
        int maxCategoryNewly = 1;
        // blockingFirst takes the current id list once and waits until it is available.
        List<Long> interestIds =
                repository.getInterestModel().observeIds().blockingFirst();
        for (Long interestId : interestIds) {
            Interest bookmark = repository.getInterestModel().getItem(interestId);
            // Only interests of type 0 are handled; every other type is skipped.
            if (bookmark.getType() != 0) continue;
            if (TextUtils.isEmpty(bookmark.getQuery())) {
                // The counter drops only when a notification is actually shown, so a category with
                // nothing new does not use up the single slot. Example: with three query-less
                // interests, if the first finds nothing and the second notifies, the third is not
                // checked.
                if (maxCategoryNewly > 0
                        && checkCategoryNewly(bookmark.getDid(), bookmark.getLabel())) {
                    maxCategoryNewly--;
                }
                continue;
            }
            // The interest id is passed as the qid argument, so it is the key under which the last
            // update date is stored and read back.
            checkTopUpdate(bookmark.getQuery(), bookmark.getDid(), interestId);
        }
    }

    protected void notifyTopUpdate(String title, String text,
                                   Long qid) {
        showTopUpdateNotification(title, text, qid, false, null);
    }

    /**
     * The title puts the interest query into a string resource, and the text is the first
     * question's title, shown in full through BigTextStyle. The request code and id are fixed at
     * 1008, so a later top update, even in the same run, replaces the earlier notification and its
     * pending intent.
     */
    protected void showTopUpdateNotification(String title, String text,
                                             Long qid, boolean isStar, String date) {
        Intent intent = Factories.createIntent(this, YMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("qid", qid);
        intent.putExtra("event", "notice_top_update_open");
        NotificationCompat.BigTextStyle bigTextStyle = Factories.createCompatExtender();
        bigTextStyle.bigText(text);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = Factories.createDataHelper(this)
                .createBuilder(ChiebukuroNotificationChannel.GENERAL);
        mBuilder.setSmallIcon(R.drawable.ic_chiebukuro_notification);
        mBuilder.setColor(ContextCompat.getColor(this, R.color.yappicon_color));
        mBuilder.setContentTitle(getString(R.string.notice_topupdate_content, title));
        mBuilder.setContentText(text);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(PendingIntent.getActivity(this,
                1008, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT));

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager
                .notify(1008, mBuilder.build());
        Factories.createTracker(ChiebukuroApplication.getInstance(),
                "YOUR_SPACE_ID").trackEvent("localpsh",
                new HashMap<String, String>() {{
                    put("send", "topupd");
                }});
    }

    /**
     * checkCategoryNewly passes the interest label as query and the question title as label; the
     * notification title combines query with the total result count num. It uses request code and
     * id 1009, apart from 1008, so a category notification and a query notification can be shown
     * side by side.
     */
    protected void showCategoryNewlyNotification(String query, String label,
                                                 String num, long qid, long did) {
        Intent intent = Factories.createIntent(this, YMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("qid", qid);
        intent.putExtra("did", did);
        intent.putExtra("query", query);
        intent.putExtra("category_newly_update_push", true);
        intent.putExtra("event", "notice_top_category_newly_open");
        NotificationCompat.BigTextStyle bigTextStyle = Factories.createCompatExtender();
        bigTextStyle.bigText(label);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = Factories.createDataHelper(this)
                .createBuilder(ChiebukuroNotificationChannel.GENERAL);
        mBuilder.setSmallIcon(R.drawable.ic_chiebukuro_notification);
        mBuilder.setColor(ContextCompat.getColor(this, R.color.yappicon_color));
        mBuilder.setContentTitle(getString(R.string.notice_topupdate_category_newly_content, query, num));
        mBuilder.setContentText(label);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(PendingIntent.getActivity(this,
                1009, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT));

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager
                .notify(1009,
                        mBuilder.build());
        Factories.createTracker(ChiebukuroApplication.getInstance(),
                "YOUR_SPACE_ID").trackEvent("localpsh",
                new HashMap<String, String>() {{
                    put("send", "top_category_newly");
                }});
    }

    protected boolean checkTopUpdate(String query, long did, Long qid) {
        // An empty query returns false before any request is made.
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        try {
            final SearchResultBean bookmarks = repository.getQuestionListModel()
                    .fetchQuestionsByUser(query, did)
                    .blockingGet();
            final String[] dates = bookmarks.getUpdateDates();
            // With no update dates there is nothing to compare, and the baseline is left
            // untouched.
            if (dates.length == 0) return false;
            // On the first check of an interest, the newest date is saved as the baseline without
            // notifying, so an interest never produces a notification on its first check.
            if (TextUtils.isEmpty(repository.getInterestLastUpdateModel()
                    .getQuestionLastUpdate(qid))) {
                repository.getInterestLastUpdateModel().saveQuestionLastUpdate(qid, dates[0]);
                return false;
            } else {
                // When DateUtils.isAfter holds for the stored date against the newest one, the
                // baseline moves to the newest date and the first returned question is announced;
                // otherwise the baseline stays. The baseline is saved before the question check,
                // so an update that returns no questions is still consumed.
                if (DateUtils.isAfter(
                        repository.getInterestLastUpdateModel().getQuestionLastUpdate(qid), dates[0])) {
                    repository.getInterestLastUpdateModel().saveQuestionLastUpdate(qid, dates[0]);
                    if (bookmarks.getQuestions().length != 0) {
                        notifyTopUpdate(query, bookmarks.getQuestions()[0].getTitle(),
                                bookmarks.getQuestions()[0].getQid());
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            // Any failure, in the fetch or in date handling, is logged and reported as no update,
            // so the loop in onHandleWork moves on to the next interest.
            DebugLog.logThrowable(e);
            return false;
        }
    }

    protected boolean checkCategoryNewly(long did, final String title) {
        // A did of 0 returns false before any request is made.
        if (did == 0L) return false;
        try {
            // Searches the window from 3,600,000 ms (one hour) before now up to now.
            final SearchResultBean result = repository.getQuestionListModel()
                    .fetchQuestionsByPeriod(did, System.currentTimeMillis() - 3600000L, System.currentTimeMillis())
                    .blockingGet();
            if (result.getUpdateDates().length == 0) return false;
            // num is the total the server reports, not the size of the filtered list below.
            final String num = String.valueOf(result.getTotalResultsAvailable());

            // keep only questions whose count exceeds 2
            List<QuestionBean> questionBeanList = (List<QuestionBean>) io.reactivex.Observable.fromArray(result.getQuestions())
                    .filter((io.reactivex.functions.Predicate<QuestionBean>) questionBean -> questionBean.getAnsCount() > 2)
                    .toList().blockingGet();

            // At least three questions with more than two answers are required. Example: answer
            // counts 5, 1, 3 and 4 keep 5, 3 and 4, a size of 3, so the notification uses the
            // first kept question, the one with 5 answers. Counts 5, 3 and 0 keep only two, and
            // nothing is shown.
            if (questionBeanList.size() > 2) {
                final QuestionBean questionBean = questionBeanList.get(0);
                showCategoryNewlyNotification(title, questionBean.getTitle(), num,
                        questionBean.getQid(), did);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Errors are logged and return false, which leaves the caller's single category slot
            // open.
            DebugLog.logThrowable(e);
            return false;
        }
    }

}
