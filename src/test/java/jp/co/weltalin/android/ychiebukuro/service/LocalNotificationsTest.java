/*
 * Runs the app's scheduled local-notification jobs under Robolectric and checks what they post.
 * Each test brings up a screen through AppRun, then lets JobsOnDevice list the JobInfo entries the
 * app scheduled or run them. It then reads the NotificationManager shadow, or opens the screen a
 * notification's content intent leads to. One server, started through AppRun.server() for the
 * whole class, answers the network calls, and its recorded hits show whether a job fetched
 * anything. AppRun.newProcess runs before every test, so each test starts from the state that call
 * sets up.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.JobsOnDevice;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionDetailActivity;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionPostActivity;
import jp.co.weltalin.android.ychiebukuro.activity.SearchCategoryActivity;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Local notifications from scheduled jobs, each job run as the device runs it when it is due. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    /**
     * Runs once for the class; the return value is dropped here, and tests that read hits call
     * AppRun.server() again to get it.
     */
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /**
     * Looks the notification up by id in Robolectric's NotificationManager shadow; it gives null
     * when nothing with that id is posted, which the tests use to assert that nothing was shown.
     */
    private static Notification shown(int id) {
        return shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * String.valueOf turns a missing extra into the text "null" rather than throwing, so an absent
     * title or text fails the equality check instead of crashing the test.
     */
    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /**
     * Takes the Intent saved inside the notification's PendingIntent, the one a tap would fire,
     * and lets AppRun open it, returning the activity that comes up.
     */
    private static Activity tap(Notification n) {
        return AppRun.open(shadowOf(n.contentIntent).getSavedIntent());
    }

    /**
     * One run of UpdateTopAlarmByDateChangedService must leave exactly two AlarmService jobs, one
     * due at 12:00 and one at 21:00, plus a single pending copy of itself.
     */
    @Test
    public void theMidnightJobSchedulesTheHomeUpdateChecksAtNoonAndNineAndItselfAgain() {
        AppRun.home();
        JobsOnDevice.run(UpdateTopAlarmByDateChangedService.class);

        List<JobInfo> checks = JobsOnDevice.pending(AlarmService.class);
        assertEquals(2, checks.size());
        // secondsUntilHour is in seconds and getMinLatencyMillis in milliseconds, so it is scaled
        // by 1000L, which also makes the product long; for example 1800 s left gives 1,800,000 ms.
        long noon = DateUtils.secondsUntilHour(12) * 1000L;
        long nine = DateUtils.secondsUntilHour(21) * 1000L;
        // anyMatch is used because the order of the pending list is not what is checked; the 5000
        // ms window absorbs the time that passes between the job scheduling itself and this line
        // computing the same delay.
        assertTrue(checks.stream().anyMatch(job -> Math.abs(job.getMinLatencyMillis() - noon) < 5000));
        assertTrue(checks.stream().anyMatch(job -> Math.abs(job.getMinLatencyMillis() - nine) < 5000));
        // Running the midnight job leaves it scheduled exactly once more, neither dropped nor
        // doubled.
        assertEquals(1, JobsOnDevice.pending(UpdateTopAlarmByDateChangedService.class).size());
    }

    @Test
    public void theBlogCheckNotifiesANewPostOnceAndNotAtAllWhenTurnedOff() throws IOException {
        AppRun.home();
        AppPreferences prefs = new AppPreferences(AppRun.app());
        // The last known publish date is written before the run, so the check compares the feed
        // against it; the test expects the served post to count as new.
        prefs.lastBlogPublishDate().set("Fri, 22 Nov 2024 15:00:00 +0900");
        JobsOnDevice.run(NotificationOfficialBlogService.class);

        // 2000 is the id the blog notification is read under: its text is the post's title, and
        // its content intent carries the post's address under the extra key staff_blog_push.
        Notification blog = shown(2000);
        assertEquals("アプリで質問に画像を付けられるようになりました", text(blog, Notification.EXTRA_TEXT));
        assertEquals("https://qa.service.example/blog/2024/12/02/image-post",
                shadowOf(blog.contentIntent).getSavedIntent().getStringExtra("staff_blog_push"));

        // turned off in the settings: no check at all
        StandInServer server = AppRun.server();
        // Feed fetches are counted first; after the setting is turned off and the last check time
        // is reset to 0, only the setting is left to stop a fetch, so the count must not change.
        int fetched = server.hits("/static/blog.xml").size();
        prefs.blogNotificationEnabled().set(false);
        prefs.lastBlogCheckTime().set(0L);
        // enqueue puts a fresh job in place for JobsOnDevice.run to execute.
        NotificationOfficialBlogService.enqueue(AppRun.app());
        JobsOnDevice.run(NotificationOfficialBlogService.class);
        assertEquals(fetched, server.hits("/static/blog.xml").size());
    }

    @Test
    public void theQuestionDraftReminderComesADayLaterWithTheDraftAndIsCancelledWhenTheDraftIsEmptied() throws IOException {
        // Tapping post on home leads to the login screen first; signInOnLoginScreen signs in there
        // and returns the post form that follows.
        AppRun.home().findViewById(R.id.top_post_button).performClick();
        AppRun.follow();
        Activity form = AppRun.signInOnLoginScreen(null);
        ((EditText) form.findViewById(R.id.post_text)).setText("ピアノの左手の練習方法");
        // Leaving the form with text in it is what schedules the reminder; follow lets the app
        // carry out the screen change.
        form.finish();
        AppRun.follow();

        List<JobInfo> reminders = JobsOnDevice.pending(NotificationRemindDraftService.class);
        // 86,400,000 ms is 24 hours after leaving the form.
        assertEquals(86400_000L, reminders.get(0).getMinLatencyMillis());
        JobsOnDevice.run(reminders.get(0));
        // 1002 is the id the draft reminder is read under; its text must be the saved draft.
        Notification reminder = shown(1002);
        assertEquals("ピアノの左手の練習方法", text(reminder, Notification.EXTRA_TEXT));
        Activity screen = tap(reminder);
        assertTrue(AppRun.describe(screen), screen instanceof QuestionPostActivity);

        // the draft emptied: the next reminder is cancelled
        ((EditText) screen.findViewById(R.id.post_text)).setText("ピアノ");
        screen.finish();
        AppRun.follow();
        // Leaving again with a shorter but non-empty draft still leaves exactly one reminder, so
        // rescheduling replaces the old job rather than adding one.
        assertEquals(1, JobsOnDevice.pending(NotificationRemindDraftService.class).size());
        // The post form is reopened directly by its QuestionPostActivity_ class rather than from
        // home, so the saved draft is loaded again without the login path.
        screen = AppRun.open(new android.content.Intent(AppRun.app(), jp.co.weltalin.android.ychiebukuro.activity.QuestionPostActivity_.class));
        ((EditText) screen.findViewById(R.id.post_text)).setText("");
        screen.finish();
        AppRun.follow();
        // With the text cleared and the form left, no draft reminder stays pending.
        assertTrue(JobsOnDevice.pending(NotificationRemindDraftService.class).isEmpty());
    }

    @Test
    public void theAppealPushAdvertisesAFunctionAndOpensIt() throws IOException {
        AppRun.signedInHome(null);
        // scheduled at the first start for the days after it
        List<JobInfo> appeals = JobsOnDevice.pending(AppealFunctionLocalPushService.class);
        // The pending list's toString is the failure message, so a failure prints what was
        // scheduled.
        assertTrue(appeals.toString(), !appeals.isEmpty());
        // Only the first pending appeal is run; the function it advertises is read from its
        // intent's appeal_function_push_function extra rather than assumed.
        JobsOnDevice.run(appeals.get(0));

        Notification appeal = shown(1003);
        String function = shadowOf(appeal.contentIntent).getSavedIntent().getStringExtra("appeal_function_push_function");
        Activity screen = tap(appeal);
        // A list_category appeal must open SearchCategoryActivity; any other value must open the
        // question post screen.
        Class<?> expected = "list_category".equals(function) ? SearchCategoryActivity.class : QuestionPostActivity.class;
        assertTrue(function + ": " + AppRun.describe(screen), expected.isInstance(screen));
    }

    @Test
    public void theRelatedKeywordPushSearchesTheKeywordsNewAnswersTheNextEvening() throws IOException {
        AppRun.home();
        // Scheduled from the top activity for the keyword Java; exactly one job must result.
        RelatedQuestionKeywordPushService.schedule(AppRun.top(), "Java");
        List<JobInfo> pushes = JobsOnDevice.pending(RelatedQuestionKeywordPushService.class);
        assertEquals(1, pushes.size());
        StandInServer server = AppRun.server();
        // Searches are counted before the run, so the wait below can tell the job's own request
        // from earlier ones.
        int searches = server.hits("/chiebukuro/bridge/search").size();
        JobsOnDevice.run(pushes.get(0));

        // The job's search is awaited rather than checked at once, because it may arrive after run
        // returns.
        AppRun.await(() -> server.hits("/chiebukuro/bridge/search").size() > searches);
        List<StandInServer.Hit> hits = server.hits("/chiebukuro/bridge/search");
        // The last hit is the job's request: its query must name the keyword and ask only for
        // answered questions.
        String query = hits.get(hits.size() - 1).query();
        assertTrue(query, query.contains("query=Java") && query.contains("status=answered"));
        // the stand-in has no question answered in the last hour: nothing is shown
        assertNull(shown(1010));
    }

    /** The home update check as it comes at its hour: the midnight job schedules it for noon and nine, and noon comes. */
    private static void homeUpdateCheck() {
        JobsOnDevice.run(UpdateTopAlarmByDateChangedService.class);
        JobsOnDevice.run(JobsOnDevice.pending(AlarmService.class).get(0));
        // The alarm job runs before NotificationTopUpdatedService, and the tests below rely on
        // this sequence to post notification 1008 or to withhold it.
        JobsOnDevice.run(NotificationTopUpdatedService.class);
    }

    @Test
    public void theHomeUpdateCheckNotifiesANewQuestionForASavedTabAndNothingWhenNoneIsNew() throws IOException {
        AppRun.signedInHome(null);
        // a tab saved for a keyword, as a search's result saves it on home
        ChiebukuroApplication.getInstance().getModel().getInterestModel().addItemAndReload("ギター", "ギター", 0L);
        homeUpdateCheck(); // the first check notes what the tab shows
        assertNull(shown(1008));

        // ask puts a new question containing the tab's keyword on the server, so the next check
        // finds something newer than what it recorded.
        AppRun.server().ask("yuki_yid", 2078297536L, "ギターの弦はどのくらいで張り替えればいいですか？");
        homeUpdateCheck();
        Notification update = shown(1008);
        // The title is notice_topupdate_content formatted with the tab's label, and the text is
        // the new question itself.
        assertEquals(AppRun.app().getString(R.string.notice_topupdate_content, "ギター"), text(update, Notification.EXTRA_TITLE));
        assertEquals("ギターの弦はどのくらいで張り替えればいいですか？", text(update, Notification.EXTRA_TEXT));
        Activity screen = tap(update);
        assertTrue(AppRun.describe(screen), screen instanceof QuestionDetailActivity);
        // The detail screen must show the very question the notification named, not just any
        // question.
        assertTrue(AppRun.describe(screen), AppRun.describe(screen).contains("ギターの弦はどのくらいで張り替えればいいですか？"));

        // nothing new since the last check: no notification
        ((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll ran first, so a null below means this check posted nothing, not that an
        // earlier notification is still being read.
        homeUpdateCheck();
        assertNull(shown(1008));
    }

    @Test
    public void anAnswerDraftsReminderIsCancelledWhenTheAnswerIsPosted() throws IOException {
        AppRun.signedInHome(null);
        // A question link opened as ACTION_VIEW, the way an outside link arrives; it is reused
        // below to come back to the same question.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://detail.qa.service.example/qa/question_detail/q13200000001"));
        Activity question = AppRun.open(link);
        ((EditText) question.findViewById(R.id.answer_edit_text)).setText("コピーしてから逆順にすれば元のリストは変わりません。");
        // leaving the question keeps the answer as a draft, with a reminder an hour later
        question.finish();
        AppRun.follow();
        // 3,600,000 ms is one hour after leaving the question.
        assertEquals(3600_000L, JobsOnDevice.pending(NotificationRemindAnswerDraftService.class).get(0).getMinLatencyMillis());

        // The answer text is not typed again, so the post sends the draft that was kept when the
        // question was left.
        question = AppRun.open(link);
        question.findViewById(R.id.post_icon).performClick();
        AppRun.follow();
        assertTrue(AppRun.describe(question), AppRun.describe(question).contains("Your answer was posted."));
        // Posting the answer removes its pending reminder.
        assertTrue(JobsOnDevice.pending(NotificationRemindAnswerDraftService.class).isEmpty());
    }
}
