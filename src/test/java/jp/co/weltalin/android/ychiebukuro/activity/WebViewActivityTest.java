/*
 * Follows the in-app browser from my page's profile link, signed in throughout. It checks the URL
 * the WebView loads, and that the WebViewClient catches the web login page and opens the app's
 * sign-in screen. After the user signs in there, the browser comes back, reloads its page once and
 * returns to my page on back.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-app browser, from my page's profile link: it loads the page, signs the user in when the page asks, and returns. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The page the browser must load, both first and again after the sign-in reload.
     */
    private static final String EDITOR = "https://m.chiebukuro.weltalin.co.jp/my/myspace_edit.php?f_chieapp=android&writer=a8f3k2m9";

    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Test
    public void theBrowserLoadsItsPageKeepsTheSignInAndReturns() throws IOException {
        AppRun.signedInHome(null).findViewById(R.id.my_chiebukuro_item).performClick();
        Activity page = AppRun.follow();
        AppRun.shown(page.getWindow().getDecorView(), R.id.openMaintenance).performClick();
        Activity browser = AppRun.follow();
        WebView web = browser.findViewById(R.id.web_view_web);
        assertEquals(EDITOR, shadowOf(web).getLastLoadedUrl());

        // the page sends the browser to the web login: the app's own sign-in screen comes up instead
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://login.weltalin.co.jp/config/login?.src=qa&.done=https%3A%2F%2Fm.chiebukuro.weltalin.co.jp%2Fmy%2F"));
        // A different screen, the app's sign-in, now sits over the browser.
        assertNotSame(browser, AppRun.follow());
        // Signing in on that screen returns to the same browser instance, not a new one.
        assertSame(browser, AppRun.signInOnLoginScreen(null));
        assertTrue(AppRun.signedIn());
        // Exactly one reload, which keeps the editor URL, so the page is shown again for the now
        // signed-in user.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(EDITOR, shadowOf(web).getLastLoadedUrl());

        browser.onBackPressed();
        assertSame(page.getClass(), AppRun.follow().getClass());
        // Back on my page, the user's ID is shown, matching the writer parameter in the editor
        // URL.
        assertTrue(AppRun.describe(AppRun.top()), AppRun.texts(AppRun.top().getWindow().getDecorView()).contains("ID: a8f3k2m9"));
    }
}
