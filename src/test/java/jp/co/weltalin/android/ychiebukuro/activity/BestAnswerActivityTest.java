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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The asker picks the best answer in the answer's screen and thanks; both screens show it as best, the question with the thanks. */
@RunWith(RobolectricTestRunner.class)
public class BestAnswerActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Test
    public void theAskerPicksTheBestAnswerAndThanksAndTheQuestionShowsIt() throws IOException {
        AppRun.signedInHome(null);
        Activity question = EditAnswerActivityTest.question(13200000002L);
        PostSteps.answer(question, "メークインを使うと").findViewById(R.id.view_reply_input).performClick();
        Activity answer = AppRun.follow();
        assertTrue(AppRun.describe(answer), answer instanceof AnswerDetailActivity);

        PostSteps.click(answer, "Choose as best answer");
        // The best-answer screen is read as the top activity here, not by follow.
        Activity best = AppRun.top();
        assertTrue(AppRun.describe(best), best instanceof BestAnswerActivity);
        assertTrue(AppRun.describe(best), AppRun.describe(best).contains("メークインを使うと煮崩れしにくいです。"));
        ((EditText) best.findViewById(R.id.bestAnswerPostReviewRate)).setText("ありがとうございました。試してみます。");
        best.findViewById(R.id.bestAnswerSubmit).performClick();

        // Submitting must return to the same answer activity instance, checked by identity.
        assertTrue(AppRun.follow() == answer);
        String shown = AppRun.describe(answer);
        assertTrue(shown, shown.contains("The best answer has been chosen."));
        assertTrue(shown, shown.contains("Best answer") && shown.contains("メークインを使うと煮崩れしにくいです。"));
        // Once best is chosen, the other answer's text no longer appears on the answer screen.
        assertFalse(shown, shown.contains("火を止めてから"));
        Uri sent = PostSteps.lastSent("/chiebukuro/answer/commit_best_answer");
        assertEquals("1400000002", sent.getQueryParameter("aid"));
        assertEquals("ありがとうございました。試してみます。", sent.getQueryParameter("reward"));

        answer.finish();
        assertTrue(AppRun.follow() == question);
        shown = AppRun.describe(question);
        // In the question screen the label comes first, then the thanks, then the answer body.
        assertTrue(shown, shown.indexOf("Best answer") < shown.indexOf("ありがとうございました。試してみます。"));
        assertTrue(shown, shown.indexOf("ありがとうございました。試してみます。") < shown.indexOf("メークインを使うと煮崩れしにくいです。"));
        assertTrue(shown, shown.contains("This question is closed and takes no more answers."));
        assertFalse(shown, shown.contains("Choose as best answer"));
    }
}
