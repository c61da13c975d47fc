package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.JobsOnDevice;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.fragment.ProfileActionFragment;
import jp.co.weltalin.android.ychiebukuro.service.NotificationRemindAnswerDraftService;
import standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page from the drawer: profile and grade, the user's questions and answers, favourites, drafts, the profile editor; another user's page blocks the user. */
@RunWith(RobolectricTestRunner.class)
public class MyChiebukuroActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /**
     * Turns the texts under the window's decor view into one string, so assertions use contains
     * and a failure prints the whole screen.
     */
    private static String shown(Activity screen) {
        return AppRun.texts(screen.getWindow().getDecorView()).toString();
    }

    /**
     * The latest request to the path; with no request at all, the index of -1 throws and the test
     * fails there.
     */
    private static StandInServer.Hit last(String path) throws IOException {
        List<StandInServer.Hit> hits = AppRun.server().hits(path);
        return hits.get(hits.size() - 1);
    }

    /**
     * Clicks the tab indicator at that index and lets AppRun.follow settle; the tests below use 0
     * for the profile, 1 for questions, 2 for answers and 3 for favourites.
     */
    private static void openTab(Activity screen, int index) {
        ((TabWidget) screen.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        AppRun.follow();
    }

    @Test
    public void myPageShowsTheProfileTheGradeBarsTheUsersPostsAndLinksToTheProfileEditor() throws IOException {
        Activity home = AppRun.signedInHome(null);
        home.findViewById(R.id.my_chiebukuro_item).performClick();
        Activity page = AppRun.follow();

        // describe serves as the failure message, so a wrong screen names itself.
        assertTrue(AppRun.describe(page), page instanceof MyChiebukuroActivity);
        String profile = shown(page);
        assertTrue(profile, profile.contains("ID: a8f3k2m9"));
        assertTrue(profile, profile.contains("Rank: Saint class"));
        assertTrue(profile, profile.contains("Member since 2016/04/12"));
        assertTrue(profile, profile.contains("more to the next grade"));
        assertTrue(profile, profile.contains("more best answers to the next grade"));
        // Only the latest next_grade_info request is checked, and its whole query must equal
        // grade=3.
        List<StandInServer.Hit> grades = AppRun.server().hits("/chiebukuro/user/next_grade_info");
        assertEquals("grade=3", grades.get(grades.size() - 1).query());

        openTab(page, 1);
        String questions = shown(page);
        assertTrue(questions, questions.contains("ピアノの練習で、左手と右手を合わせるのが難しいです。上達のコツを教えてください。"));
        assertTrue(questions, questions.contains("Accepting answers"));
        // The questions tab loads through a search request naming the user's nickname with
        // target=que.
        assertTrue(AppRun.server().hits("/chiebukuro/bridge/search_oauth").stream()
                .anyMatch(hit -> hit.query().contains("nickname=hanako_qa") && hit.query().contains("target=que")));
        openTab(page, 2);
        String answers = shown(page);
        assertTrue(answers, answers.contains("スマホのバッテリーの減りが急に早くなりました。確認すべき設定はありますか？"));
        assertTrue(answers, answers.contains("Resolved"));

        openTab(page, 0);
        AppRun.shown(page.getWindow().getDecorView(), R.id.openMaintenance).performClick();
        Activity browser = AppRun.follow();
        assertTrue(AppRun.describe(browser), browser instanceof WebViewActivity);
        // The profile editor opens in WebViewActivity, whose text shows the edit URL carrying the
        // same ID as the profile.
        assertTrue(shown(browser), shown(browser).contains(
                "https://m.chiebukuro.weltalin.co.jp/my/myspace_edit.php?f_chieapp=android&writer=a8f3k2m9"));
    }

    @Test
    public void anUnsentAnswerIsADraftOnMyPageThatIsDeletedWithItsReminder() throws IOException {
        String draft = "リストをコピーしてから逆順にします。";
        AppRun.signedInHome(null);
        // Opens the question through a view intent for its URL, as a tapped link would.
        Activity question = AppRun.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://detail.qa.service.example/qa/question_detail/q13200000001")));
        ((EditText) question.findViewById(R.id.answer_edit_text)).setText(draft);
        question.findViewById(R.id.my_chiebukuro_item).performClick();
        Activity page = AppRun.follow();

        assertTrue(shown(page), shown(page).contains(draft));
        // Saving the draft also leaves exactly one reminder job pending.
        assertEquals(1, JobsOnDevice.pending(NotificationRemindAnswerDraftService.class).size());
        AppRun.shown(page.getWindow().getDecorView(), R.id.clearDraftsButton).performClick();
        // Accepts the confirmation dialog that the clear button opens.
        PostSteps.confirm();
        assertFalse(shown(page), shown(page).contains(draft));
        assertEquals(0, JobsOnDevice.pending(NotificationRemindAnswerDraftService.class).size());

        // the text is still in the question's answer box: leaving the question keeps it again
        page.finish();
        AppRun.follow().findViewById(R.id.my_chiebukuro_item).performClick();
        page = AppRun.follow();
        ((ViewGroup) AppRun.shown(page.getWindow().getDecorView(), R.id.draftProfile)).getChildAt(0).performLongClick();
        PostSteps.confirm();
        assertFalse(shown(page), shown(page).contains(draft));
        assertEquals("The draft was deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFavouriteIsRemovedThenPutBack() throws IOException {
        AppRun.signedInHome(null).findViewById(R.id.my_chiebukuro_item).performClick();
        Activity page = AppRun.follow();

        openTab(page, 3);
        // The list shows the favourite's question cut short with an ellipsis, so the match uses
        // that shortened text.
        String favourite = "ギターを始めたいのですが、最初はアコースティックギターとエレキギターのどちらがい…";
        assertTrue(shown(page), shown(page).contains(favourite));
        // The more button removes the favourite; the request body names the question as
        // qid=13200000007.
        AppRun.shown(page.getWindow().getDecorView(), R.id.more).performClick();
        AppRun.follow();
        assertEquals("qid=13200000007", last("/chiebukuro/favorite/delete_collection").text());
        assertFalse(shown(page), shown(page).contains(favourite));
        assertTrue(shown(page), shown(page).contains("Removed from your saved questions."));

        // The snackbar's action undoes the removal with an add_collection request for the same
        // qid.
        AppRun.shown(page.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action).performClick();
        AppRun.follow();
        assertEquals("qid=13200000007", last("/chiebukuro/favorite/add_collection").text());
        assertTrue(shown(page), shown(page).contains(favourite));
    }

    @Test
    public void anotherUserBlockedFromTheirPageIsListedAndBlockingAgainShowsTheApisMessage() throws IOException {
        // Signs in as another user id, so the asker's page below belongs to someone else.
        AppRun.signedInHome("ken_yid");
        Activity question = AppRun.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://detail.qa.service.example/qa/question_detail/q13200000015")));
        // Tapping the asker's area opens that user's page.
        question.findViewById(R.id.view_question_user_area).performClick();
        Activity page = AppRun.follow();
        // performIdentifierAction returns true only when the block menu item was handled.
        assertTrue(((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_block, 0));
        AppRun.follow();
        assertEquals("blackid=mika_ukulele", last("/chiebukuro/user/add_blacklist").text());

        page.findViewById(R.id.setting_item).performClick();
        AppRun.follow().findViewById(R.id.setting_blacklist).performClick();
        Activity blocked = AppRun.follow();
        // The blocked list shows the user by display name.
        assertTrue(AppRun.describe(blocked), blocked instanceof BlacklistActivity && shown(blocked).contains("みか"));

        ListView rows = blocked.findViewById(R.id.blacklist_list);
        // Tapping the row reopens that user's page, where blocking a second time should bring back
        // the API's error.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        page = AppRun.follow();
        assertTrue(((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_block, 0));
        AppRun.follow();
        // the request may outlast the looper's quiet spell on a busy machine: its progress dialog shows till then
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("すでにブロックしています。", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theProfileActionsTakeASignedOutUserThroughSignInToTheirAnswers() throws IOException {
        Activity home = AppRun.home();
        DialogFragment actions = ProfileActionFragment.builder().build();
        // The tag is only the fragment manager's lookup key and plays no part in the checks.
        actions.show(((FragmentActivity) home).getSupportFragmentManager(), "AbuseAlertDialogFragment");
        AppRun.follow();
        actions.getView().findViewById(R.id.my_answer_button).performClick();
        Activity login = AppRun.follow();
        // Still not on my page: the answers button first sends a signed-out user to sign in.
        assertFalse(AppRun.describe(login), login instanceof MyChiebukuroActivity);

        // Signing in on that screen continues to the destination the button asked for.
        Activity page = AppRun.signInOnLoginScreen(null);

        assertTrue(AppRun.describe(page), page instanceof MyChiebukuroActivity);
        // The answers tab, index 2, is the one selected after sign-in.
        assertEquals(2, ((TabHost) page.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertTrue(shown(page), shown(page).contains("スマホのバッテリーの減りが急に早くなりました。確認すべき設定はありますか？"));
    }
}
