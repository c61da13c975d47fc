/*
 * Covers the asker's follow-up actions on a question: adding a supplement, then deleting the
 * question. Each test opens a question by id through EditAnswerActivityTest.question, types into
 * the supplement or delete screen and submits. It checks the question screen's text and the last
 * request sent to each path. Because the server lives for the whole class, a deletion made in one
 * test stays in effect for the other.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The asker supplements a question, then deletes it (QuestionDeleteActivity: confirm, then delete). */
@RunWith(RobolectricTestRunner.class)
public class QuestionSupplementActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        // One server for the whole class, so what one test deletes stays deleted for the other.
        AppRun.server();
    }

    @Before
    public void signIn() throws IOException {
        // Every test starts a new process already signed in, so the question screens offer the
        // signed-in user's actions.
        AppRun.newProcess();
        AppRun.signedInHome(null);
    }

    @Test
    public void theAskerSupplementsTheQuestionThenDeletesIt() throws IOException {
        // Opens the question with this id directly, without going through home.
        Activity question = EditAnswerActivityTest.question(13200000005L);
        PostSteps.click(question, "Add a supplement");
        Activity supplement = AppRun.top();
        assertTrue(AppRun.describe(supplement), supplement instanceof QuestionSupplementActivity);
        ((EditText) supplement.findViewById(R.id.answer_body_edit)).setText("熱は37度台で、寒気はありません。");
        supplement.findViewById(R.id.submit).performClick();

        // Submitting returns to the same question screen instance, which then shows the new
        // supplement.
        assertTrue(AppRun.follow() == question);
        String shown = AppRun.describe(question);
        assertTrue(shown, shown.contains("Your supplement was added."));
        assertTrue(shown, shown.contains("Supplement") && shown.contains("熱は37度台で、寒気はありません。"));
        assertEquals("熱は37度台で、寒気はありません。",
                PostSteps.lastSent("/chiebukuro/question/do_supplement").getQueryParameter("supplement"));

        question.findViewById(R.id.view_question_delete_icon).performClick();
        Activity delete = AppRun.follow();
        assertTrue(AppRun.describe(delete), delete instanceof QuestionDeleteActivity);
        // The delete screen shows the question's own text, so the user can see what will be
        // deleted.
        assertTrue(AppRun.describe(delete), AppRun.describe(delete).contains("風邪をひいたとき、お風呂に入ってもいいのでしょうか？"));
        ((EditText) delete.findViewById(R.id.question_delete_comment)).setText("自己解決しました");
        delete.findViewById(R.id.question_delete_button).performClick();
        AppRun.follow();
        // Deleting asks for confirmation before the request is sent.
        PostSteps.confirm();

        assertTrue(question.isFinishing());  // the deleted question's screen closes
        Uri sent = PostSteps.lastSent("/chiebukuro/question/do_delete");
        assertEquals("13200000005", sent.getQueryParameter("qid"));
        assertEquals("自己解決しました", sent.getQueryParameter("cancel_comment"));
        // Launching home again reloads its list, which must no longer show the deleted question.
        Activity home = AppRun.launch();
        assertFalse(AppRun.describe(home), AppRun.describe(home).contains("風邪をひいたとき"));
    }

    @Test
    public void theSupplementFormTakesFiveToFiveHundredCharactersAndShowsTheApiErrorForBlanks() {
        // Uses a different question from the first test, whose question is deleted while the
        // server keeps running.
        Activity question = EditAnswerActivityTest.question(13200000014L);
        PostSteps.click(question, "Add a supplement");
        Activity supplement = AppRun.top();
        EditText text = supplement.findViewById(R.id.answer_body_edit);
        text.setText("短い");
        // "短い" has 2 characters, below the minimum of 5, so submit stays disabled.
        assertFalse(supplement.findViewById(R.id.submit).isEnabled());
        text.setText(new String(new char[501]).replace('\0', 'あ'));
        // 501 characters are one over the maximum of 500, so submit stays disabled.
        assertFalse(supplement.findViewById(R.id.submit).isEnabled());

        text.setText("     ");
        // Five blanks meet the local minimum of 5, so submit is enabled, and the message below
        // comes from the API's answer.
        supplement.findViewById(R.id.submit).performClick();
        AppRun.follow();
        assertTrue(AppRun.describe(supplement), AppRun.describe(supplement).contains("The supplement is too short or too long."));
    }
}
