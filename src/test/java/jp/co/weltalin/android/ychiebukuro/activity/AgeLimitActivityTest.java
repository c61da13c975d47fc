/*
 * Opens one age-limited question by its web link under four account states and checks where the
 * app lands: either the age gate, with its message and button, or the question itself. A fresh
 * process before each test keeps one test's sign-in from leaking into the next. signedInHome picks
 * the account by id, and null gives the account that passes the gate.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The age gate before a question of an age-limited category, opened by its link: a guest signs in
 * and an adult goes on to the question; a minor is refused; a user without a birthday is sent to
 * set it; an adult goes straight to the question.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeLimitActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Before
    public void newProcess() {
        // Without this, a session left by signedInHome in an earlier test would carry over, and
        // the guest test would not see the sign-in message.
        AppRun.newProcess();
    }

    private static Activity gate() {
        return AppRun.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://detail.qa.service.example/qa/question_detail/q13200000016")));
    }

    private static boolean showsTheQuestion(Activity screen) {
        // Being a question screen is not enough: its text must include this question's body, so
        // landing on some other question fails.
        return screen instanceof QuestionDetailActivity && AppRun.texts(screen.getWindow().getDecorView())
                .contains("二十歳になったので初めてお酒を飲んでみたいです。飲みやすいお酒はありますか？");
    }

    private static String message(Activity gate) {
        return ((TextView) gate.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void aGuestSignsInAndAnAdultGoesOnToTheQuestion() throws IOException {
        Activity gate = gate();
        assertTrue(AppRun.describe(gate), gate instanceof AgeLimitActivity);
        assertEquals("This content has an age limit. Sign in to see it.", message(gate));

        // On the guest gate this button leads to sign-in; signInOnLoginScreen(null) signs in there
        // with the passing account and returns the screen the app goes to next.
        gate.findViewById(R.id.action_btn).performClick();
        AppRun.follow();
        Activity question = AppRun.signInOnLoginScreen(null);

        assertTrue(AppRun.describe(question), showsTheQuestion(question));
    }

    @Test
    public void anAdultGoesStraightToTheQuestion() throws IOException {
        AppRun.signedInHome(null);
        Activity question = gate();
        assertTrue(AppRun.describe(question), showsTheQuestion(question));
    }

    @Test
    public void theGateRefusesAMinor() throws IOException {
        AppRun.signedInHome("mio_yid");
        Activity gate = gate();

        assertTrue(AppRun.describe(gate), gate instanceof AgeLimitActivity);
        assertEquals("Sorry, this content is not available for your age.", message(gate));
        // A minor gets no way forward: the action button is GONE, not merely disabled.
        assertEquals(View.GONE, gate.findViewById(R.id.action_btn).getVisibility());
    }

    @Test
    public void aUserWithoutABirthdayIsSentToTheAccountSettings() throws IOException {
        AppRun.signedInHome("yuki_yid");
        Activity gate = gate();
        assertEquals("This content has an age limit. Enter your date of birth in your account settings to see it.", message(gate));

        gate.findViewById(R.id.action_btn).performClick();
        Activity settings = AppRun.follow();
        assertTrue(AppRun.describe(settings), settings instanceof WebViewActivity);
        // The settings open in the app's web view, whose first shown text is the loaded URL; only
        // its prefix is checked, so the query string may vary.
        assertTrue(AppRun.describe(settings), AppRun.texts(settings.getWindow().getDecorView()).get(0)
                .startsWith("https://account.service.example/suppreg?"));
    }
}
