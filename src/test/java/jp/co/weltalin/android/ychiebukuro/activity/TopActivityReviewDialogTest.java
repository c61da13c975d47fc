/*
 * Checks when home opens the review request dialog. Each test seeds the stored launch count, and
 * in one case the hidden flag, then launches to home and looks for the dialog fragment by its tag.
 * Both tests reach home through launchHome, which backs out of any screen that opens over home
 * first. The second test also covers the hidden flag kept in the old preferences file: home is
 * expected to carry it into AppPreferences and remove it from the old file.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The review request: home shows it at the fifth launch, unless the user hid it (in the old settings too). */
@RunWith(RobolectricTestRunner.class)
public class TopActivityReviewDialogTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /** Starts the app from its icon, through the tutorial and past the sign-in promotion, to home. */
    private static Activity launchHome() {
        Activity screen = AppRun.home();
        // A launch can put another screen on top of home. One back press and the activity that
        // follow() returns are expected to be home, and the assertion below fails with a
        // description of the screen otherwise.
        if (!(screen instanceof TopActivity)) {
            screen.onBackPressed();
            screen = AppRun.follow();
        }
        assertTrue(AppRun.describe(screen), screen instanceof TopActivity);
        return screen;
    }

    private static boolean reviewRequested(Activity home) {
        // The dialog is recognised only by this fragment tag, so renaming the tag in the activity
        // breaks both tests.
        return ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("ReviewAppealDialogFragment") != null;
    }

    @Test
    public void theFifthLaunchAsksForAReview() {
        // launched three times before
        new AppPreferences(AppRun.app()).reviewDialogCount().set(3);
        // With a stored count of 3 this launch is the fourth, so no dialog appears yet; the next
        // launch is the fifth.
        assertFalse(reviewRequested(launchHome()));
        Activity home = launchHome();
        assertTrue(reviewRequested(home));
        // Once the dialog has been shown the count goes back to 0, so the next request needs
        // another run of launches.
        assertEquals(0, (int) new AppPreferences(home).reviewDialogCount().get());
    }

    @Test
    public void aReviewHiddenInTheOldSettingsIsNotAskedFor() {
        SharedPreferences oldSettings = AppRun.app().getSharedPreferences("ychiebukuro", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before home reads the old settings.
        oldSettings.edit().putBoolean("is_hide_review_dialog", true).commit();
        // launched four times before
        new AppPreferences(AppRun.app()).reviewDialogCount().set(4);

        // A count of 4 makes this the fifth launch, which would show the dialog if the old flag
        // were ignored.
        assertFalse(reviewRequested(launchHome()));
        assertTrue(new AppPreferences(AppRun.app()).isReviewDialogHidden().get());
        // The flag has been moved, not copied: it is set in the new preferences and gone from the
        // old file.
        assertFalse(oldSettings.contains("is_hide_review_dialog"));
    }
}
