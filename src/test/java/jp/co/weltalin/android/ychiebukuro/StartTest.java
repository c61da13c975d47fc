package jp.co.weltalin.android.ychiebukuro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.activity.QuestionDetailActivity;
import jp.co.weltalin.android.ychiebukuro.activity.TopActivity;
import jp.co.weltalin.android.ychiebukuro.activity.TutorialActivity;
import jp.co.weltalin.yconnect.sso.AppLoginDataStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher reaches home with the stand-in's questions; a question link opens the question. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Test
    public void theLauncherOpensTheTutorialThenHomeListsTheStandInsQuestions() {
        Activity screen = AppRun.launch();
        assertTrue(AppRun.describe(screen), screen instanceof TutorialActivity);

        // Two clicks on next: the first stays within the tutorial and the second leaves it for
        // home, so a tutorial with a different number of pages fails the TopActivity check below.
        screen.findViewById(R.id.tutorial_next).performClick();
        screen = AppRun.follow();
        screen.findViewById(R.id.tutorial_next).performClick();
        screen = AppRun.follow();

        assertTrue(AppRun.describe(screen), screen instanceof TopActivity);
        List<String> shown = AppRun.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Javaでリストを逆順に並べ替える方法を教えてください。"));
    }

    @Test
    public void aQuestionLinkOpensTheQuestionWithItsAnswers() {
        Activity screen = AppRun.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://detail.qa.service.example/qa/question_detail/q13200000001")));

        assertTrue(AppRun.describe(screen), screen instanceof QuestionDetailActivity);
        String shown = AppRun.texts(screen.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Collections.reverseを使うと元のリストが変わってしまう"));
        assertTrue(shown, shown.contains("new ArrayList<>(list) でコピーしてから"));
    }

    @Test
    public void theAppsOwnLinkForAUserOpensTheQuestionForAGuestToo() {
        // a guest who was offered the sign-in lately, so home beneath the question offers nothing
        new AppLoginDataStore(AppRun.app()).setLoginPromotionDisplayTime(String.valueOf(System.currentTimeMillis()));
        // The app-scheme link carries the same question id as qid that the web-link test uses, so
        // both tests expect the same answer text.
        Activity screen = AppRun.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("jp.co.weltalin.android.ychiebukuro://detail?qid=13200000001&id=hanako_qa")));

        assertTrue(AppRun.describe(screen), screen instanceof QuestionDetailActivity);
        assertTrue(AppRun.describe(screen), AppRun.describe(screen).contains("Collections.reverseを使うと元のリストが変わってしまう"));
    }
}
