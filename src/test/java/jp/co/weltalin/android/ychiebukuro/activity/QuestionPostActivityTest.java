/*
 * Drives the question form end to end, from a signed-in home's post button through posting,
 * drafts, length checks and the abuse alert. Each test acts on views and then calls
 * AppRun.follow() to let the app settle and get the screen now on top. Dialog choices go through
 * PostSteps. Requests are checked by reading back the last hit on a path with PostSteps.lastSent.
 * AppRun.server() runs once for the class, and AppRun.newProcess() runs before every test, so each
 * test starts from the same app state while sharing one server.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.IOException;
import java.io.OutputStream;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.JobsOnDevice;
import jp.co.weltalin.android.ychiebukuro.MediaStoreOnDevice;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.service.NotificationRemindDraftService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Asking a question: the form from home's post button, its choices, the draft, its checks. */
@RunWith(RobolectricTestRunner.class)
public class QuestionPostActivityTest {
    /**
     * Runs once before any test of the class. Other tests call AppRun.server() again to read its
     * hits, so every test talks to this one server.
     */
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /**
     * The exact counts asserted below, such as one pending reminder job and the restored draft
     * text, assume nothing carries over from an earlier test in the app process.
     */
    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /** Home's post button, signing in on the way: the question form. */
    private static Activity form() throws IOException {
        // Signing in comes first because the post button leads to the form only through the
        // signed-in home used here.
        Activity home = AppRun.signedInHome(null);
        home.findViewById(R.id.top_post_button).performClick();
        Activity form = AppRun.follow();
        // The assertion message is the screen's description, so a failure shows which screen
        // opened instead of the form.
        assertTrue(AppRun.describe(form), form instanceof QuestionPostActivity);
        return form;
    }

    /**
     * Returns AppRun's description of a screen. It serves both as the text searched with contains
     * and as the message of a failed assertion.
     */
    private static String shown(Activity screen) {
        return AppRun.describe(screen);
    }

    @Test
    public void aQuestionGoesWithItsCategoryCoinsPhotoAnonymityAndRequestThenOpensAndIsFound() throws Exception {
        Activity form = form();
        ((EditText) form.findViewById(R.id.post_text)).setText("JavaとPythonで書いたラムダ式の違いを教えてください。");
        // Settling after the text is set lets the form suggest a category from the text, which the
        // next line expects to be Java.
        AppRun.follow();
        assertTrue(shown(form), shown(form).contains("Java"));  // the category suggested for the text

        form.findViewById(R.id.post_category).performClick();
        Activity picker = AppRun.follow();
        assertTrue(shown(picker), picker instanceof SelectCategoryActivity);
        // Picking Python replaces the suggested Java, so the cateid asserted after posting
        // reflects this pick and not the suggestion.
        PostSteps.click(picker, "Python");
        // Identity, not just type: the picker returns to the same form instance, so the text typed
        // earlier is still there.
        assertTrue(AppRun.follow() == form);

        form.findViewById(R.id.post_coin).performClick();
        AppRun.follow();
        // This choice is what makes chiecoin read "50" in the posted request.
        PostSteps.clickInDialog("50 coins");
        form.findViewById(R.id.request_icon).performClick();
        AppRun.follow();
        PostSteps.clickInDialog("Ask people who know the category");
        // The request dialog needs a confirmation after its choice. Together they give reqanstype
        // "1" in the request.
        PostSteps.confirm();
        // Tapping the status turns on asking anonymously, checked by the message below and by
        // is_anonymity "1".
        form.findViewById(R.id.post_status).performClick();
        // The storage permission is granted before the photo icon is tapped, and
        // PostSteps.pickPhoto then gives the form its picture.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.post_photo_icon).performClick();
        AppRun.follow();
        PostSteps.pickPhoto(form);
        assertTrue(shown(form), shown(form).contains("You are asking anonymously."));

        form.findViewById(R.id.post_button).performClick();
        // Posting opens a confirmation that must be accepted before the detail screen comes up.
        AppRun.follow();
        PostSteps.confirm();
        Activity detail = AppRun.follow();

        assertTrue(shown(detail), detail instanceof QuestionDetailActivity);
        assertTrue(shown(detail), shown(detail).contains("ラムダ式の違いを教えてください"));
        assertTrue(shown(detail), shown(detail).contains("Your question was posted."));
        // Reads the query of the last request sent to the post path, so the assertions below see
        // exactly what the form sent.
        Uri sent = PostSteps.lastSent("/chiebukuro/question/do_post");
        assertEquals("2079020102", sent.getQueryParameter("cateid"));
        assertEquals("50", sent.getQueryParameter("chiecoin"));
        assertEquals("1", sent.getQueryParameter("is_anonymity"));
        assertEquals("1", sent.getQueryParameter("reqanstype"));
        byte[] picture = Base64.decode(sent.getQueryParameter("picdata"), Base64.DEFAULT);
        // Joins the first two bytes big-endian. The & 0xff turns a signed byte such as -1 into 255
        // before the shift, so bytes 0xFF and 0xD8 give (0xFF << 8) | 0xD8 = 0xFFD8.
        assertEquals("a JPEG", 0xFFD8, ((picture[0] & 0xff) << 8) | (picture[1] & 0xff));

        // home lists it when the app is opened again, and search finds it
        Activity home = AppRun.launch();
        // Launching again builds home from the server, so the new question shows up only if the
        // post reached it.
        assertTrue(shown(home), shown(home).contains("JavaとPythonで書いたラムダ式の違いを教えてください。"));
        home.findViewById(R.id.top_search_box).performClick();
        Activity search = AppRun.follow();
        EditText query = search.findViewById(R.id.search_input);
        query.setText("ラムダ式");
        // Search starts from the keyboard's search action, as a user pressing the search key
        // would, rather than from a button.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = AppRun.follow();
        assertTrue(shown(results), shown(results).contains("JavaとPythonで書いたラムダ式の違いを教えてください。"));
    }

    @Test
    public void aPhotoTakenWithTheCameraShowsInTheFormAndStaysInTheGallery() throws Exception {
        // Registering this provider for the MediaStore authority before the form opens sends the
        // camera's output Uri and the write below to it. Its deleted list can then be checked at
        // the end.
        MediaStoreOnDevice media = Robolectric.setupContentProvider(MediaStoreOnDevice.class, MediaStore.AUTHORITY);
        Activity form = form();
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.post_photo_icon).performClick();
        // Peeking leaves the chooser intent in place. It is kept both to read the camera intent
        // inside it and to deliver the result for it later.
        Intent chooser = shadowOf(AppRun.app()).peekNextStartedActivity();
        AppRun.follow();

        // the camera writes its picture where the form asked it to
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The form chooses this Uri and passes it in the camera intent, so the picture must be
        // found there.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = AppRun.app().getContentResolver().openOutputStream(photo)) {
            // A 40 by 30 PNG written by the test at that Uri is enough for the form to load a
            // picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data intent, so the form must read the picture from the Uri it
        // handed out.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, null);
        AppRun.follow();

        // The remove button is visible only while a picture is attached, so this shows the form
        // took the photo.
        assertEquals(View.VISIBLE, form.findViewById(R.id.remove_picture_button).getVisibility());
        // An empty deleted list means the form kept the taken photo in the media store after using
        // it.
        assertTrue(media.deleted.toString(), media.deleted.isEmpty());
    }

    @Test
    public void aDraftIsKeptWithItsReminderWhenTheFormIsLeftAndComesBack() throws Exception {
        Activity form = form();
        ((EditText) form.findViewById(R.id.post_text)).setText("観葉植物の葉が黄色くなってきました。");
        // Leaving through the action bar's home item is what saves the draft here, without
        // posting.
        shadowOf(form).clickMenuItem(android.R.id.home);
        Activity home = AppRun.follow();

        assertTrue(shown(home), home instanceof TopActivity);
        assertTrue(shown(home), shown(home).contains("Your question was saved as a draft."));
        // Exactly one reminder job for the draft service must be pending after the draft is saved.
        assertEquals(1, JobsOnDevice.pending(NotificationRemindDraftService.class).size());

        home.findViewById(R.id.top_post_button).performClick();
        form = AppRun.follow();
        // Opening the form again restores the draft text unchanged.
        assertEquals("観葉植物の葉が黄色くなってきました。", ((EditText) form.findViewById(R.id.post_text)).getText().toString());
    }

    @Test
    public void theFormChecksTheLengthAndShowsTheApiErrorForAnEmptyText() throws Exception {
        Activity form = form();
        // Posting with no text shows the length message, which must be dismissed before going on.
        form.findViewById(R.id.post_button).performClick();
        AppRun.follow();
        assertTrue(shown(form), shown(form).contains("A question must be 5 to 2000 characters long."));
        PostSteps.confirm();

        ((EditText) form.findViewById(R.id.post_text)).setText(new String(new char[2001]).replace('\0', 'あ'));
        AppRun.follow();
        // 2001 characters against the limit of 2000 gives 2001 - 2000 = 1 over, and the post
        // button is disabled while the text is too long.
        assertTrue(shown(form), shown(form).contains("1 characters over the limit"));
        assertFalse(form.findViewById(R.id.post_button).isEnabled());

        // only blanks: long enough here, but the API finds no text (error code 1 on "question")
        ((EditText) form.findViewById(R.id.post_text)).setText("      ");
        // Six blanks pass the form's own 5-character minimum, since blanks are counted, so the
        // post goes on to the API.
        AppRun.follow();
        form.findViewById(R.id.post_button).performClick();
        AppRun.follow();
        PostSteps.confirm();
        AppRun.follow();
        assertTrue(shown(form), shown(form).contains("The question contains text that cannot be posted."));
        // After the API error the form stays on top, so the text can be corrected.
        assertTrue(AppRun.top() == form);
    }

    @Test
    public void aLongTextThatTheAbuseCheckScoresOverTheFormsThresholdsShowsTheAlertAndCanStillBePosted() throws Exception {
        Activity form = form();
        EditText text = form.findViewById(R.id.post_text);
        View alert = form.findViewById(R.id.abuse_alert_layout_post);
        // The question is 18 characters of text plus 450 filler characters, 468 in all.
        String question = "駅前の公園で毎朝見かける人について。" + new String(new char[450]).replace('\0', 'あ');
        try {
            // the models' first score (unpleasant) over the form's 0.6
            System.setProperty("abusesdk.standin.scores", "0.7,0,0");
            // The check runs after the text changes and not at once, so AppRun.await polls until
            // the alert's visibility changes.
            text.setText(question);
            assertTrue(AppRun.await(() -> alert.getVisibility() == View.VISIBLE));
            PostSteps.click(form, "Why do I see this?");
            assertTrue(shown(form), shown(form).contains("Please check your post"));
            // Dismisses the explanation before the scores are changed.
            PostSteps.confirm();

            System.setProperty("abusesdk.standin.scores", "0,0,0");
            text.setText(question + "？");
            // With all scores zero and a changed text, the alert must hide again.
            assertTrue(AppRun.await(() -> alert.getVisibility() == View.GONE));
            System.setProperty("abusesdk.standin.scores", "0.7,0,0");
            text.setText(question);
            // Back to the first text with the high score, the alert shows again, so it follows the
            // latest result.
            assertTrue(AppRun.await(() -> alert.getVisibility() == View.VISIBLE));
        } finally {
            // Cleared in finally so the scores never leak into other tests, even when an assertion
            // above fails.
            System.clearProperty("abusesdk.standin.scores");
        }

        // The alert does not block posting: the same text still goes through confirmation to the
        // detail screen.
        form.findViewById(R.id.post_button).performClick();
        AppRun.follow();
        PostSteps.confirm();
        Activity detail = AppRun.follow();
        assertTrue(shown(detail), shown(detail).contains("Your question was posted."));
    }
}
