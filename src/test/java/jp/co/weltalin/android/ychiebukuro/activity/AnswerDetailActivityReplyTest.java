package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replying to an answer in its screen (text, image, draft); nice and favourite in a question's screen. */
@RunWith(RobolectricTestRunner.class)
public class AnswerDetailActivityReplyTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Before
    public void signIn() throws IOException {
        AppRun.newProcess();
        AppRun.signedInHome(null);
    }

    /** The answer's screen, from the reply box under the answer in its question's screen. */
    private static Activity answer(long qid, String text) {
        Activity question = EditAnswerActivityTest.question(qid);
        // PostSteps.answer finds the answer in the question screen by its text; clicking that
        // answer's reply input opens the answer's own screen.
        PostSteps.answer(question, text).findViewById(R.id.view_reply_input).performClick();
        Activity answer = AppRun.follow();
        assertTrue(AppRun.describe(answer), answer instanceof AnswerDetailActivity);
        return answer;
    }

    @Test
    public void aReplyGoesWithItsImageAndAnUnsentOneComesBackAsADraft() throws IOException {
        Activity answer = answer(13200000002L, "火を止めてから");
        ((EditText) answer.findViewById(R.id.reply_input)).setText("冷ます時間はどれくらいですか？");
        // The storage permission is granted before the image button is clicked, and the
        // photo-picking step below relies on it.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer.findViewById(R.id.bookmark).performClick();
        AppRun.follow();
        PostSteps.pickPhoto(answer);
        answer.findViewById(R.id.send_button).performClick();
        AppRun.follow();

        assertTrue(AppRun.describe(answer), AppRun.describe(answer).contains("冷ます時間はどれくらいですか？"));
        Uri sent = PostSteps.lastSent("/chiebukuro/reply/new_reply");
        assertEquals("1400000003", sent.getQueryParameter("aid"));
        assertEquals("冷ます時間はどれくらいですか？", sent.getQueryParameter("body"));
        byte[] picture = Base64.decode(sent.getQueryParameter("base64binary"), Base64.DEFAULT);
        // A JPEG starts with the bytes FF D8. Masking each byte with 0xff undoes Java's signed
        // bytes, then shifting the first left by 8 and OR-ing in the second gives 0xFFD8.
        assertEquals("a JPEG", 0xFFD8, ((picture[0] & 0xff) << 8) | (picture[1] & 0xff));

        ((EditText) answer.findViewById(R.id.reply_input)).setText("もう一つ伺ってもいいですか？");
        // Finishing the screen with text still in the box is what saves the draft, and reopening
        // the same answer must bring that text back.
        answer.finish();
        Activity question = AppRun.follow();
        assertTrue(AppRun.describe(question), AppRun.describe(question).contains("Your reply was saved as a draft."));
        answer = answer(13200000002L, "火を止めてから");
        assertEquals("もう一つ伺ってもいいですか？", ((EditText) answer.findViewById(R.id.reply_input)).getText().toString());
    }

    @Test
    public void aReplyOfBlanksGetsTheApiMessage() {
        Activity answer = answer(13200000002L, "メークインを使うと");
        ((EditText) answer.findViewById(R.id.reply_input)).setText("何");
        assertTrue(!answer.findViewById(R.id.send_button).isEnabled());
        ((EditText) answer.findViewById(R.id.reply_input)).setText("     ");
        answer.findViewById(R.id.send_button).performClick();
        AppRun.follow();
        assertTrue(AppRun.describe(answer), AppRun.describe(answer).contains("The reply contains text that cannot be posted."));
    }

    @Test
    public void aQuestionAndAnAnswerGetANiceAndTheQuestionBecomesAFavourite() throws IOException {
        Activity question = EditAnswerActivityTest.question(13200000001L);
        question.findViewById(R.id.view_question_nice_button).performClick();
        AppRun.follow();
        // The question's nice asks for confirmation, and it is accepted before the answer's nice
        // is clicked.
        PostSteps.confirm();
        PostSteps.answer(question, "new ArrayList").findViewById(R.id.view_reply_nice_button).performClick();
        AppRun.follow();
        shadowOf(question).clickMenuItem(R.id.menu_favorite);
        AppRun.follow();

        String shown = AppRun.describe(question);
        assertTrue(shown, shown.contains("You said nice 2"));
        assertTrue(shown, shown.contains("Nice! 3"));
        assertTrue(shown, shown.contains("Added to your favorites."));
        // Each endpoint's last request carries the id that was posted: the question id for the
        // nice and the favourite, and the answer number as anum for the answer's nice.
        assertEquals("13200000001", PostSteps.lastSent("/chiebukuro/pochi/post_nice_que").getQueryParameter("qid"));
        assertEquals("1400000001", PostSteps.lastSent("/chiebukuro/pochi/post_pochi_queans").getQueryParameter("anum"));
        assertEquals("13200000001", PostSteps.lastSent("/chiebukuro/favorite/add_collection").getQueryParameter("qid"));
    }
}
