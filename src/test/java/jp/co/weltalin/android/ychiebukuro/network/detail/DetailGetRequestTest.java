/*
 * Loads one question through QuestionRepository.loadQuestion and waits on AppRun.await for the
 * Single's value or error. It then reads the stored question and its answer ids back from the
 * repository, so the detail parse is judged by what the repository keeps.
 */
package jp.co.weltalin.android.ychiebukuro.network.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.model.QuestionRepository;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The detail parser: the API sends a question without answers as "Answer":"" and one without codes
 * as "Code":[], which the parser rewrites and reads on its second try.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailGetRequestTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Test
    public void anUnansweredQuestionIsReadOnTheSecondTry() {
        QuestionRepository questions = ChiebukuroApplication.getInstance().getModel().getQuestionRepository();
        AtomicReference<Object> loaded = new AtomicReference<>();
        // The same reference takes either the value or the error; an error would fail the equality
        // below and show the exception.
        questions.loadQuestion("", 13200000003L, true).subscribe(loaded::set, loaded::set);
        assertTrue(AppRun.await(() -> loaded.get() != null));

        // A Boolean false rather than an exception means the parse succeeded on its second try.
        assertEquals("loaded, with no further page of answers", false, loaded.get());
        QuestionBean question = questions.getQuestion(13200000003L);
        assertTrue(question.getContent(), question.getContent().contains("CSV"));
        // The stored question reports request answer type 0.
        assertEquals(0, question.getRequestAnswerType());
        // blockingFirst takes the current list of answer ids; an empty list means the empty
        // "Answer" field was read as no answers.
        assertTrue(questions.observeAnswerIds(13200000003L).blockingFirst().isEmpty());
    }
}
