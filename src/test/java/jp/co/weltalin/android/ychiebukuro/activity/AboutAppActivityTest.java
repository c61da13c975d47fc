/*
 * Drives the about screen, opened from home's drawer item. It clicks list rows by position and
 * checks the clipboard and toast for row 0, the started view intent for row 1 and the latest
 * dialog for row 6.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.common.util.AppVersionUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About the app, from the drawer: the version (copied), a terms link, the licences from the asset. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Test
    public void theVersionIsCopiedTheTermsOpenInTheBrowserAndTheLicencesShow() {
        Activity home = AppRun.home();
        home.findViewById(R.id.about_app_item).performClick();
        Activity about = AppRun.follow();
        assertTrue(AppRun.describe(about), about instanceof AboutAppActivity);
        // The version name is read from the app itself, so the check holds for whatever version
        // the build carries.
        String version = AppVersionUtil.getVersionName(about);
        assertTrue(AppRun.texts(about.getWindow().getDecorView()).contains(version));

        ListView rows = about.findViewById(R.id.grid);
        // performItemClick with a null view fires the list's item-click listener for the given
        // position and id; the positions used here follow the screen's row order, so reordering
        // its rows breaks these steps.
        rows.performItemClick(null, 0, 0);
        assertEquals(version, ((ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The version was copied.", ShadowToast.getTextOfLatestToast());

        rows.performItemClick(null, 1, 1);
        // getNextStartedActivity returns the intent the app started, so the terms link is checked
        // without any browser running.
        Intent browser = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://about.service.example/docs/info/terms/", browser.getDataString());

        rows.performItemClick(null, 6, 6);
        AppRun.follow();
        // ShadowDialog.getLatestDialog returns only the most recently shown dialog, so it is read
        // right after the row-6 click has been followed.
        String licences = AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(licences, licences.contains("Open-source licences"));
        assertTrue(licences, licences.contains("This app uses the following open-source software."));
    }
}
