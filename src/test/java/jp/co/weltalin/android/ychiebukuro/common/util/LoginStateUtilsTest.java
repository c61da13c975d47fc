/*
 * Checks when the login promotion opens over home for a guest. The first launch after the first
 * run shows home plainly and the second shows the promotion. A third launch does not show it,
 * until the stored promotion time is set a full week back. The promotion's HTML, loaded into the
 * SDK's WebView, must use the app's own picture and colours.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.TopActivity;
import jp.co.weltalin.yconnect.sso.AppLoginDataStore;
import jp.co.weltalin.yconnect.sso.ShowPromotionViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login promotion over home for a guest: on the second visit after the first run, then again only after a week. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateUtilsTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Test
    public void thePromotionShowsOnTheSecondHomeVisitInTheAppsLookThenOnlyAfterAWeek() throws IOException {
        // The first run ends on home with no promotion.
        Activity screen = AppRun.home();
        assertTrue(AppRun.describe(screen), screen instanceof TopActivity);

        screen = AppRun.launch();
        assertTrue(AppRun.describe(screen), screen instanceof ShowPromotionViewActivity);
        // The promotion page is handed to the WebView as data with a base URL, so its HTML is read
        // back from the shadow.
        String page = shadowOf((WebView) screen.findViewById(jp.co.weltalin.yconnect.sdk.R.id.webview_show_promotion_view))
                .getLastLoadDataWithBaseURL().data;
        // the app's look: its picture, button and picture background colors
        assertTrue(page, page.contains("file:///android_asset/img_login.png") && page.contains("width: 360px; height: 160px")
                && page.contains("background: #B07BE6") && page.contains("background: #f4f4f4"));
        // open() throws if the asset is missing, which fails the test, so the picture the page
        // refers to must ship with the app.
        AppRun.app().getAssets().open("img_login.png").close(); // the picture is one of the app's files

        // Right after being shown, the promotion does not come back on the next launch.
        assertTrue(AppRun.describe(AppRun.launch()), AppRun.top() instanceof TopActivity);
        // Sets the last display time exactly seven days back, so the next launch is due to show
        // the promotion again.
        new AppLoginDataStore(AppRun.app()).setLoginPromotionDisplayTime(
                String.valueOf(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
        assertTrue(AppRun.describe(AppRun.top()), AppRun.launch() instanceof ShowPromotionViewActivity);
    }
}
