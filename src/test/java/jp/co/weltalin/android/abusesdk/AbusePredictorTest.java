package jp.co.weltalin.android.abusesdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbusePredictorTest {

    @Test
    public void withoutItsModelThePredictorReportsAnErrorAndLetsThePostThrough() throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        Lifecycle lifecycle = activity.getLifecycle();
        AbusePredictor predictor = new AbusePredictor(lifecycle, activity,
                new AbusePredictor.AbuseThresholds(0.5, 0.5, 0.5));

        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch initialized = new CountDownLatch(1);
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
        assertTrue(initialized.await(5, TimeUnit.SECONDS));
        assertTrue(error.get() != null);

        AtomicReference<PredictionResult> result = new AtomicReference<>();
        CountDownLatch predicted = new CountDownLatch(1);
        String longQuestion = "この文章は判定にかけられるだけの長さを持つ質問の本文です。四十文字を超えるように書いています。";
        predictor.predict(PostType.QUESTION, longQuestion,
                Arrays.asList(Category.Adult, Category.Fukai, Category.Incomp), r -> {
                    result.set(r);
                    predicted.countDown();
                    return Unit.INSTANCE;
                });
        assertTrue(predicted.await(5, TimeUnit.SECONDS));
        assertSame(PredictionResult.Appropriate.INSTANCE, result.get());
    }
}
