/*
 * Opens settings from home's drawer and checks the push settings against the server. A signed-in
 * user turns one switch off, leaves, and the update request and the next read show the change. A
 * guest sees no push settings until signing in from settings. Read requests are counted relative
 * to a count taken before, because the server and its hits live for the whole class.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.SettingSwitchView;
import standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings from the drawer: the push settings kept by the stand-in, changed and read back; a guest asked to sign in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        // One server for the class. Its counts of reads and updates carry from one test to the
        // next.
        AppRun.server();
    }

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    private static SettingSwitchView newAnswers(Activity settings) {
        // The switch row for push on new answers. Its inner switch_view is what the user taps.
        return settings.findViewById(R.id.setting_push_new_answer);
    }

    private static int reads() throws IOException {
        // Counts every read of the push settings so far. Tests compare it against a count taken
        // earlier, since hits add up across the class.
        return AppRun.server().hits("/chiebukuro/push/gcm_get_setting").size();
    }

    @Test
    public void aPushSettingTurnedOffReachesTheStandInAndIsReadBack() throws IOException {
        Activity home = AppRun.signedInHome(null);
        int before = reads();
        home.findViewById(R.id.setting_item).performClick();
        Activity settings = AppRun.follow();
        // Opening the settings reads them exactly once from the server.
        assertEquals(before + 1, reads());
        assertTrue(newAnswers(settings).isChecked());

        newAnswers(settings).findViewById(R.id.switch_view).performClick();
        // Going back after the change is followed by checking the update request.
        settings.onBackPressed();
        home = AppRun.follow();

        List<StandInServer.Hit> saved = AppRun.server().hits("/chiebukuro/push/gcm_update_setting");
        // The last update's body is URL-decoded so its JSON fields can be matched as plain text.
        String sent = URLDecoder.decode(saved.get(saved.size() - 1).text(), StandardCharsets.UTF_8);
        // Only the switched setting changes: new answers go to 0 while new replies stay 1.
        assertTrue(sent, sent.contains("\"new_ans\":0") && sent.contains("\"new_reply\":1"));
        home.findViewById(R.id.setting_item).performClick();
        settings = AppRun.follow();
        // Opening the settings again reads them once more, and the switch shows the value sent.
        assertEquals(before + 2, reads());
        assertFalse(newAnswers(settings).isChecked());
        assertTrue(((SettingSwitchView) settings.findViewById(R.id.setting_push_new_reply)).isChecked());
    }

    @Test
    public void aGuestIsSentToSignInAndThenSeesThePushSettings() throws IOException {
        Activity home = AppRun.home();
        home.findViewById(R.id.setting_item).performClick();
        Activity settings = AppRun.follow();
        int before = reads();
        // A guest's settings hide the push section.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_push_layout).getVisibility());

        settings.findViewById(R.id.setting_login).performClick();
        // Tapping sign-in leaves the settings for another screen.
        assertTrue(AppRun.describe(AppRun.follow()), AppRun.follow() != settings);
        // After signing in on that screen, the same settings instance is back on top.
        assertTrue(AppRun.describe(AppRun.signInOnLoginScreen(null)), AppRun.top() == settings);

        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_push_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_login).getVisibility());
        // Once signed in, the settings read the push settings from the server, which lets the
        // section show.
        assertTrue(reads() > before);
    }
}
