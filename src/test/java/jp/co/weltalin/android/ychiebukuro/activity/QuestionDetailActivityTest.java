/*
 * Opens question screens from their links and checks what they show and where their links go:
 * answer paging, related questions at the scroll's end, the share chooser, the asker's page, the
 * best answer's page, and the dialog for a question that is gone. After each tap or scroll it
 * calls AppRun.follow() before reading the screen. Checks on AppRun.texts lists need a whole text
 * to match, since List.contains compares elements.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The question page: question, best answer, answers paged, related questions, share, and its links. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /**
     * Unlike EditAnswerActivityTest.question, no screen type is asserted, so the gone question's
     * screen is returned with its dialog showing.
     */
    private static Activity link(long qid) {
        return AppRun.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://detail.qa.service.example/qa/question_detail/q" + qid)));
    }

    /** The body of each answer listed under the best one. */
    private static List<String> answers(Activity screen) {
        // Every child of the answers container must have a view_reply_body; bodies come back in
        // the order the answers are laid out.
        ViewGroup answers = screen.findViewById(R.id.lyt_answers_container);
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < answers.getChildCount(); i++) {
            bodies.add(((TextView) answers.getChildAt(i).findViewById(R.id.view_reply_body)).getText().toString());
        }
        return bodies;
    }

    @Test
    public void theQuestionShowsItsAnswersPagedItsRelatedQuestionsAndItsLinks() throws IOException {
        Activity screen = link(13200000015L);
        assertTrue(AppRun.describe(screen), screen instanceof QuestionDetailActivity);
        List<String> shown = AppRun.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("ウクレレを独学で始めました。コードチェンジを速くする練習方法を教えてください。"));
        assertTrue(shown.toString(), shown.contains("みか"));
        assertTrue(shown.toString(), shown.contains("Answers: 7"));
        assertTrue(shown.toString(), shown.contains("よく使う二つのコードだけを、一分間に何回行き来できるか毎日数えてみてください。"));
        // under the best answer its first reply, and a link to the other
        assertTrue(shown.toString(), shown.contains("CとAmで試したら一週間で倍になりました。"));
        // Only the best answer's first reply shows, with a link for the remaining one.
        assertTrue(shown.toString(), shown.contains("See 1 more replies"));

        // five answers, newest first; the next page brings the sixth
        assertEquals(5, answers(screen).size());
        // Five answers are listed first, newest at index 0.
        assertEquals("テレビを見ながらでも、指の形だけ作る練習を毎日続けると自然に覚えます。", answers(screen).get(0));
        // Load more appends one answer, so the sixth sits at index 5, and the button is then
        // hidden as no answers remain.
        screen.findViewById(R.id.txt_question_detail_load_more).performClick();
        AppRun.follow();
        assertEquals(6, answers(screen).size());
        assertEquals("指を弦から大きく離さないように意識すると速くなります。", answers(screen).get(5));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_question_detail_load_more).getVisibility());

        // at the end of the answers: solved questions of the same category
        ViewGroup scroll = screen.findViewById(R.id.scrollView);
        // Scrolling to the bottom of the content brings up the related questions; follow lets them
        // load.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppRun.follow();
        List<String> related = AppRun.texts(screen.findViewById(R.id.relational_questions_view));
        assertTrue(related.toString(), related.contains("Questions about 音楽"));
        assertTrue(related.toString(), related.contains("ギターを始めたいのですが、最初はアコースティックギターとエレキギターのどちらがい…"));

        // Share starts a chooser whose EXTRA_INTENT holds the SEND intent, and its text ends with
        // the question's mobile link.
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(AppRun.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://m.qa.service.example/detail/q13200000015"));

        // the asker's page
        screen.findViewById(R.id.view_question_user_area).performClick();
        Activity asker = AppRun.follow();
        assertTrue(AppRun.describe(asker), asker instanceof MyChiebukuroActivity);
        // The asker's page is opened with the asker's nickname as an extra.
        assertEquals("mika_ukulele", asker.getIntent().getStringExtra("nickname"));
        asker.finish();
        AppRun.follow();

        // the best answer's replies open the answer's page
        screen.findViewById(R.id.ansv_best_answer).findViewById(R.id.view_answer_see_more_text).performClick();
        Activity answer = AppRun.follow();
        assertTrue(AppRun.describe(answer), answer instanceof AnswerDetailActivity);
        // The best answer's page gets its aid as a long extra; a missing extra would read the
        // default 0 and fail.
        assertEquals(1400000017L, answer.getIntent().getLongExtra("aid", 0));
    }

    @Test
    public void aQuestionThatIsGoneShowsItsNotice() {
        // A qid that the API answers with the question gone.
        Activity screen = link(13299999999L);

        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(screen.getString(R.string.question_detail_gone),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        List<String> shown = AppRun.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.question_detail_gone)));
        // The gone notice replaces the question body, so no answer count shows.
        assertFalse(shown.toString(), shown.contains("Answers: 0"));

        // The dialog's positive button closes the question screen.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.follow();
        assertTrue(screen.isFinishing());
    }
}
