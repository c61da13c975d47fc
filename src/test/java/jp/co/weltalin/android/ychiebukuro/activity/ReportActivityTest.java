/*
 * Reports a question, an answer and a reply through the report screen and checks each request. The
 * report helper taps a report button, picks a reason by its text and sends. It then expects to be
 * back on the screen it started from and returns the last request to the report path. The test
 * asserts the ids and reason value that each kind of report carries.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reporting a question, an answer and a reply: the stand-in's reasons, then the report reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        // One server for the class receives every report, so the helper reads the latest one after
        // each send.
        AppRun.server();
    }

    /** Taps the report button, picks the reason in the report screen and sends: back on the screen. */
    private static Uri report(Activity screen, View button, String reason) throws IOException {
        button.performClick();
        Activity report = AppRun.follow();
        assertTrue(AppRun.describe(report), report instanceof ReportActivity);
        // Every report screen lists the same reasons. Seeing one of them shows the list loaded
        // before a reason is picked.
        assertTrue(AppRun.describe(report), AppRun.describe(report).contains("個人情報の掲載"));
        PostSteps.click(report, reason);
        report.findViewById(R.id.report).performClick();
        // Sending returns to the same screen instance it was opened from, which then shows the
        // thank-you message.
        assertTrue(AppRun.follow() == screen);
        assertTrue(AppRun.describe(screen), AppRun.describe(screen).contains("Thank you. Your report was sent."));
        Uri sent = PostSteps.lastSent("/chiebukuro/report/report");
        // Every report sent through this screen carries commitflg "1".
        assertEquals("1", sent.getQueryParameter("commitflg"));
        return sent;
    }

    @Test
    public void aQuestionAnAnswerAndAReplyAreReportedWithTheReasonPicked() throws IOException {
        AppRun.signedInHome("yuki_yid");
        Activity question = EditAnswerActivityTest.question(13200000001L);
        // The question's own report icon reports the question alone.
        Uri sent = report(question, question.findViewById(R.id.view_question_report_icon), "宣伝やスパム");
        assertEquals("13200000001", sent.getQueryParameter("qid"));
        // A question report carries no answer id.
        assertNull(sent.getQueryParameter("aid"));
        assertEquals("3", sent.getQueryParameter("reason"));

        // The answer is found by part of its text, and its row's report button is used.
        sent = report(question, PostSteps.answer(question, "new ArrayList").findViewById(R.id.view_reply_report_button), "その他の利用規約違反");
        assertEquals("1400000001", sent.getQueryParameter("aid"));
        assertEquals("5", sent.getQueryParameter("reason"));

        question = EditAnswerActivityTest.question(13200000002L);
        // Tapping the answer's reply input opens the answer's own screen, where its replies are
        // listed.
        PostSteps.answer(question, "メークインを使うと").findViewById(R.id.view_reply_input).performClick();
        Activity answer = AppRun.follow();
        View reply = PostSteps.reply(answer, "次はメークインで試してみます");
        sent = report(answer, reply.findViewById(R.id.view_reply_report_button), "誹謗中傷や嫌がらせ");
        // A reply report carries the reply's id under reply_id.
        assertEquals("5000001", sent.getQueryParameter("reply_id"));
        assertEquals("1", sent.getQueryParameter("reason"));
    }
}
