/*
 * Robolectric tests that build a predictor on a freshly set-up activity and wait for initialize to
 * report. They then run predict with scores supplied through a system property, in the models'
 * output order. Each test asserts that the result is Abuse with the right category probabilities,
 * or the Appropriate singleton.
 */
package jp.co.weltalin.android.abusesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.activity.ComponentActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The abuse check through its models (the interpreter stand-in's scores) and its rules. */
@RunWith(RobolectricTestRunner.class)
public class AbusePredictorTest {
    /**
     * Requests all three categories, so every score is compared with its threshold.
     */
    private static final List<Category> ALL = Arrays.asList(Category.Adult, Category.Fukai, Category.Incomp);

    @After
    public void noScores() {
        // Clearing the property keeps one test's scores from reaching the next.
        System.clearProperty("abusesdk.standin.scores");
    }

    /** A predictor with thresholds of 0.5, initialized from the app's assets. */
    private static AbusePredictor initialized() throws InterruptedException {
        // A set-up activity supplies both the Lifecycle and the Context the predictor takes.
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        AbusePredictor predictor = new AbusePredictor(activity.getLifecycle(), activity,
                new AbusePredictor.AbuseThresholds(0.5, 0.5, 0.5));
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch initialized = new CountDownLatch(1);
        // Both callbacks count the latch down, so a failed initialize ends the wait at once and
        // shows up in assertNull below rather than as a timeout.
        predictor.initialize(activity, new AbusePredictorInitializeListener() {
            @Override
            public void onSuccess() {
                initialized.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                error.set(throwable);
                initialized.countDown();
            }
        });
        // Fails the test if neither callback arrives within 5 seconds.
        assertTrue(initialized.await(5, TimeUnit.SECONDS));
        assertNull(error.get());
        return predictor;
    }

    /** The result of a prediction with the models' scores (in their output order), or null when none came. */
    private static PredictionResult predict(AbusePredictor predictor, String scores, PostType type, String text,
            List<Category> categories) throws InterruptedException {
        System.setProperty("abusesdk.standin.scores", scores);
        AtomicReference<PredictionResult> result = new AtomicReference<>();
        CountDownLatch predicted = new CountDownLatch(1);
        // The lambda returns Unit.INSTANCE because predict takes a Kotlin function returning Unit.
        predictor.predict(type, text, categories, r -> {
            result.set(r);
            predicted.countDown();
            return Unit.INSTANCE;
        });
        // The await result is ignored: after 5 seconds without a callback, this returns null and
        // the caller's assertion fails on that.
        predicted.await(5, TimeUnit.SECONDS);
        return result.get();
    }

    private static String text(int length) {
        // Gives a string of length copies of 'あ'; text(3) is "あああ", one char each.
        return new String(new char[length]).replace('\0', 'あ');
    }

    @Test
    public void aScoreOverARequestedCategorysThresholdIsAbuseEvenInATextLongerThanTheEncoderTakes() throws Exception {
        // the models' third score is the adult one
        PredictionResult result = predict(initialized(), "0.1,0.2,0.9", PostType.ANSWER, text(500), ALL);

        // Only Adult passes, since 0.9 is over 0.5 while 0.1 and 0.2 are not, so the Abuse list
        // holds a single entry.
        assertEquals(new PredictionResult.Abuse(Collections.singletonList(new PredictionResult.CategoryProbability.Adult(0.9f))), result);
    }

    @Test
    public void aScoreAtItsThresholdOrOfACategoryNotRequestedIsAppropriate() throws Exception {
        AbusePredictor predictor = initialized();

        // A score equal to its threshold does not count, so 0.5 against 0.5 gives Appropriate.
        assertSame(PredictionResult.Appropriate.INSTANCE, predict(predictor, "0.5,0.5,0.5", PostType.QUESTION, text(60), ALL));
        // Only Adult is requested here; its score of 0.1 is under 0.5, and the two scores of 0.9
        // belong to categories not asked for.
        assertSame(PredictionResult.Appropriate.INSTANCE, predict(predictor, "0.9,0.9,0.1", PostType.QUESTION, text(60),
                Collections.singletonList(Category.Adult)));
    }

    @Test
    public void aTextAtTheLengthThresholdIsNotInspected() throws Exception {
        AbusePredictor predictor = initialized();
        AtomicReference<PredictionResult> result = new AtomicReference<>();
        // High scores show that the Appropriate below comes from skipping inspection, not from the
        // scores.
        System.setProperty("abusesdk.standin.scores", "0.9,0.9,0.9");

        // an answer needs over 15 characters, plus 0 to 9: the answer comes at once, uninspected
        predictor.predict(PostType.ANSWER, text(15), ALL, r -> {
            result.set(r);
            return Unit.INSTANCE;
        });
        // The result is read without waiting, so the callback must already have run before predict
        // returned.
        assertSame(PredictionResult.Appropriate.INSTANCE, result.get());
    }
}
