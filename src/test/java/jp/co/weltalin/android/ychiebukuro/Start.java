/*
 * Runs the launcher as a printed walkthrough, not an assertion. Class setup points the app at a
 * server named by the start.base system property, or otherwise takes the base URL of AppRun's own
 * server. The test then prints each screen it lands on.
 */
package jp.co.weltalin.android.ychiebukuro;

import android.app.Activity;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.activity.TutorialActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (start.sh runs it; the test run leaves it out): the launcher, as a device starts it,
 * against the stand-in server at the setting start.base (or one of its own), and the screens it
 * settles on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @BeforeClass
    public static void settings() throws IOException {
        String base = System.getProperty("start.base");
        // The settings are redirected only when start.base is set; otherwise the printed base
        // comes from AppRun.server().
        if (base != null) {
            AppRun.pointSettingsAt(base);
        } else {
            base = AppRun.server().url("");
        }
        System.out.println("stand-in server: " + base);
    }

    @Test
    public void launcher() {
        Activity screen = AppRun.launch();
        System.out.println(AppRun.describe(screen));
        // A fresh device opens the first-run tutorial: through it as its user, picking nothing, to home.
        while (screen instanceof TutorialActivity) {
            // Each click either moves to the next tutorial page or leaves the tutorial, so the
            // loop follows any number of pages and stops at the first screen that is not a
            // TutorialActivity.
            screen.findViewById(R.id.tutorial_next).performClick();
            screen = AppRun.follow();
            System.out.println(AppRun.describe(screen));
        }
    }
}
