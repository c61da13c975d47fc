/*
 * Opens a question by its web link and follows the best answer's see-more link to the answer
 * screen. It checks the question, the answer, the order of its replies and the rows below it. The
 * recommended rows load only as the page scrolls, so the test scrolls to the end repeatedly under
 * AppRun.await until a fourth row has a title. It then compares the whole list and the query of
 * the first stream request.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer page: the answer with its replies, and below it the recommended questions with an ad row. */
@RunWith(RobolectricTestRunner.class)
public class AnswerDetailActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /** The reader scrolls to the end of the page (as laid out on the device's screen). */
    private static void scrollToEnd(Activity screen) {
        ViewGroup scroll = screen.findViewById(R.id.scroll_view);
        // A layout pass is requested and settled first so the scroll content has a real height to
        // scroll to.
        screen.getWindow().getDecorView().requestLayout();
        AppRun.settle();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppRun.settle();
    }

    /** The title of each row under the answer: the recommended questions and the ad. */
    private static List<String> recommended(Activity screen) {
        ViewGroup rows = screen.findViewById(R.id.reco_list_container);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row, the ad included, is expected to hold the recommendation title view; a row
            // without one would throw here.
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.view_recommend_question_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theAnswerShowsItsRepliesAndTheRecommendedQuestionsWithAnAd() throws IOException {
        Activity question = AppRun.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://detail.qa.service.example/qa/question_detail/q13200000015")));
        question.findViewById(R.id.ansv_best_answer).findViewById(R.id.view_answer_see_more_text).performClick();
        Activity screen = AppRun.follow();
        assertTrue(AppRun.describe(screen), screen instanceof AnswerDetailActivity);

        List<String> shown = AppRun.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("ウクレレを独学で始めました。コードチェンジを速くする練習方法を教えてください。"));
        assertTrue(shown.toString(), shown.contains("よく使う二つのコードだけを、一分間に何回行き来できるか毎日数えてみてください。"));
        // the replies, oldest first
        List<String> replies = AppRun.texts(screen.findViewById(R.id.view_answer_replies));
        assertTrue(replies.toString(), replies.indexOf("CとAmで試したら一週間で倍になりました。")
                < replies.indexOf("その調子です。次はFを加えてみましょう。"));
        // The order check alone passes when the first reply is missing, since indexOf then gives
        // -1 and -1 is less than any position; this check makes sure it is shown.
        assertTrue(replies.toString(), replies.indexOf("CとAmで試したら一週間で倍になりました。") >= 0);

        // the recommendations come as they scroll into view, an ad after the third
        assertTrue(AppRun.await(() -> {
            scrollToEnd(screen);
            // The fourth row is the ad, and its title can still be empty once the row exists, so
            // both the row count and the text are waited for.
            return recommended(screen).size() >= 4 && !recommended(screen).get(3).isEmpty();
        }));
        assertEquals(List.of("ピアノの練習で、左手と右手を合わせるのが難しいです。上達のコツを教えてください。",
                "ギターを始めたいのですが、最初はアコースティックギターとエレキギターのどちらがい…",
                "家族みんなで遊べるゲームを探しています。小学生の子どもでも楽しめるものはあります…",
                "Stand-in native ad"), recommended(screen));
        // Only the first stream request is read, checking that it asks for this question with
        // device 2.
        assertEquals("qid=13200000015&device=2", AppRun.server().hits("/chiebukuro/stream/get").get(0).query());
    }
}
