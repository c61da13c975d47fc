/*
 * Drives a question screen opened from its link through posting an answer, editing it in
 * EditAnswerActivity and deleting it, then covers the unsent-answer draft and the forms' text
 * checks. Each test starts in a new signed-in process, opens the question with question(qid) and
 * calls AppRun.follow() after every tap so the next screen and its requests are done before
 * anything is asserted. Each check reads both the screen text, through AppRun.describe, and the
 * last form sent for a call, through PostSteps.lastSent.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.JobsOnDevice;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.service.NotificationRemindAnswerDraftService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answering in a question's screen, with its draft; editing (EditAnswerActivity) and deleting the answer. */
@RunWith(RobolectricTestRunner.class)
public class EditAnswerActivityTest {
    /**
     * Called once for the class before any test; PostSteps.lastSent reads the recorded requests
     * through the same AppRun.server() call.
     */
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /**
     * Each test gets a new process first and only then signs in, so the sign-in lands in the fresh
     * process and nothing typed or posted by an earlier test's screens is on screen.
     */
    @Before
    public void signIn() throws IOException {
        AppRun.newProcess();
        AppRun.signedInHome(null);
    }

    /** A question's link: the question's screen. */
    static Activity question(long qid) {
        // The VIEW intent for the question's URL must route to QuestionDetailActivity; if another
        // screen opens, the assertion message is that screen's describe() text, e.g.
        // question(13200000003L) must yield the question screen.
        Activity screen = AppRun.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://detail.qa.service.example/qa/question_detail/q" + qid)));
        assertTrue(AppRun.describe(screen), screen instanceof QuestionDetailActivity);
        return screen;
    }

    /**
     * Types into the question screen's own answer box, taps the post icon and follows, so the post
     * request and the resulting message are finished when it returns; the caller checks the
     * outcome.
     */
    private static void answer(Activity question, String text) {
        ((EditText) question.findViewById(R.id.answer_edit_text)).setText(text);
        question.findViewById(R.id.post_icon).performClick();
        AppRun.follow();
    }

    @Test
    public void anAnswerIsPostedEditedAndDeleted() throws IOException {
        Activity question = question(13200000003L);
        answer(question, "pandasのread_csvでchunksizeを指定すると少しずつ読めます。");
        // The success message shows on the same question screen, and the form that reached do_post
        // names qid 13200000003, the number the screen was opened with.
        assertTrue(AppRun.describe(question), AppRun.describe(question).contains("Your answer was posted."));
        assertEquals("13200000003", PostSteps.lastSent("/chiebukuro/answer/do_post").getQueryParameter("qid"));

        // The posted answer is found by a substring of its text, so the edit button tapped belongs
        // to that answer's view and not to another answer.
        PostSteps.answer(question, "chunksizeを指定").findViewById(R.id.view_reply_edit_button).performClick();
        Activity edit = AppRun.follow();
        assertTrue(AppRun.describe(edit), edit instanceof EditAnswerActivity);
        EditText text = edit.findViewById(R.id.edit_answer_answer);
        // The edit form is prefilled with the whole posted text, compared exactly.
        assertEquals("pandasのread_csvでchunksizeを指定すると少しずつ読めます。", text.getText().toString());
        text.setText("pandasのread_csvでchunksize=10000を指定すると少しずつ読めます。");
        edit.findViewById(R.id.edit_answer_post).performClick();
        // Saving returns to the very Activity object opened at the start, not a new question
        // screen, so the update must show there.
        assertTrue(AppRun.follow() == question);
        assertTrue(AppRun.describe(question), AppRun.describe(question).contains("chunksize=10000を指定"));
        assertTrue(AppRun.describe(question), AppRun.describe(question).contains("Your answer was updated."));
        // The edit is sent to do_post as well; lastSent takes the last hit, so this is the edit's
        // form and not the first post's.
        assertTrue(PostSteps.lastSent("/chiebukuro/answer/do_post").getQueryParameter("content").contains("chunksize=10000"));

        // Deleting asks first: follow shows the dialog and PostSteps.confirm taps its positive
        // button.
        PostSteps.answer(question, "chunksize=10000").findViewById(R.id.view_reply_delete_button).performClick();
        AppRun.follow();
        PostSteps.confirm();
        String shown = AppRun.describe(question);
        // Both the message and the count must show, the count back at 0 after the only answer is
        // gone.
        assertTrue(shown, shown.contains("The answer was deleted.") && shown.contains("Answers: 0"));
        assertEquals("13200000003", PostSteps.lastSent("/chiebukuro/answer/do_delete_answer").getQueryParameter("qid"));
    }

    @Test
    public void anUnsentAnswerIsKeptAsADraftWithItsReminderAndComesBack() {
        Activity question = question(13200000006L);
        ((EditText) question.findViewById(R.id.answer_edit_text)).setText("短い時間でも毎日続ける方が効果的です。");
        // Leaving the question with text typed but never posted is what saves the draft; the
        // message is read from the finishing screen's views after follow.
        question.finish();
        AppRun.follow();
        assertTrue(AppRun.describe(question), AppRun.describe(question).contains("Your answer was saved as a draft."));
        // Exactly one reminder job is pending for the one draft.
        assertEquals(1, JobsOnDevice.pending(NotificationRemindAnswerDraftService.class).size());

        // Opening the same question again puts the draft text back into the answer box.
        question = question(13200000006L);
        assertEquals("短い時間でも毎日続ける方が効果的です。",
                ((EditText) question.findViewById(R.id.answer_edit_text)).getText().toString());
    }

    @Test
    public void theAnswerFormsCheckTheirTextAndAClosedQuestionTakesNoAnswer() {
        Activity question = question(13200000010L);
        // Three spaces count as no text: the 1-to-4000 message shows.
        answer(question, "   ");
        assertTrue(AppRun.describe(question), AppRun.describe(question).contains("An answer must be 1 to 4000 characters long."));

        // the API's code for a closed question
        question = question(13200000009L);
        // The closed-question reply from the API is turned into the message checked next.
        answer(question, "ボードゲームがおすすめです。");
        assertTrue(AppRun.describe(question), AppRun.describe(question).contains("This question is closed and takes no more answers."));

        // the edit form takes no empty answer
        question = question(13200000004L);
        PostSteps.answer(question, "設定の電池の項目").findViewById(R.id.view_reply_edit_button).performClick();
        Activity edit = AppRun.follow();
        ((EditText) edit.findViewById(R.id.edit_answer_answer)).setText("");
        // On the edit form an empty box disables the post button instead of showing a message.
        assertFalse(edit.findViewById(R.id.edit_answer_post).isEnabled());
    }
}
