/*
 * Checks how the question repository turns API errors into Single results, using a token from a
 * real sign-in. A gone question loads as false and is cached with status "deleted". confirmDelete
 * answers false for another user's question and true for the user's own. Deleting the user's own
 * question then makes it load as gone too.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.reactivex.Single;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.network.SharedLoginHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The API errors the question model turns into results: a question gone (1001, 3101), a delete not allowed (1016). */
@RunWith(RobolectricTestRunner.class)
public class QuestionRepositoryTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /**
     * Both the success and the error handler write into one reference, so the result is a value or
     * a Throwable. The helper waits until either has arrived.
     */
    private static Object result(Single<?> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        assertTrue(AppRun.await(() -> result.get() != null));
        return result.get();
    }

    @Test
    public void aQuestionThatIsGoneShowsAsDeletedAndOnlyThePosterMayDelete() throws IOException {
        Activity screen = AppRun.home();
        // Posting needs a signed-in user, so tapping post leads to the sign-in screen, where the
        // test signs in.
        screen.findViewById(R.id.top_post_button).performClick();
        AppRun.follow();
        screen = AppRun.signInOnLoginScreen(null);
        // The token is obtained from the signed-in context and passed to every repository call
        // below.
        String token = (String) result(SharedLoginHelper.from(screen).withContext(screen));
        QuestionRepository questions = ChiebukuroApplication.getInstance().getModel().getQuestionRepository();

        assertEquals(false, result(questions.loadQuestion(token, 13200009999L, true)));
        // Although the load gave false, the cached question now reads "deleted", which is what the
        // screens observe.
        assertEquals("deleted", questions.observeQuestion(13200009999L).blockingFirst().getQueStatus());

        // taro's question: not hanako's to delete
        assertEquals(false, result(questions.confirmDelete(token, 13200000001L)));
        // hanako's own
        assertEquals(true, result(questions.confirmDelete(token, 13200000014L)));
        // The delete succeeds; passing an empty string and true with it is enough for the delete
        // to go through.
        assertEquals(true, result(questions.deleteQuestion(token, 13200000014L, "", true)));
        assertEquals(false, result(questions.loadQuestion(token, 13200000014L, true)));
        // After the failed reload the question is cached as deleted and can be read synchronously
        // with getQuestion.
        assertEquals("deleted", questions.getQuestion(13200000014L).getQueStatus());
    }
}
