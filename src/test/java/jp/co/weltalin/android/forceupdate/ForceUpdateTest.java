/*
 * Tests the forced-update notice flow. A notice list is written as JSON into a locally served temp
 * directory, and ForceUpdate is initialised and registered on the application. Once its result
 * leaves LOADING, a FragmentActivity is opened so the dialog, if any, can be found by its fragment
 * tag. The first notice whose conditions fit is shown; when none fit, no dialog appears and the
 * result is FAILED. The server and its directory are static and shared by all tests, and each test
 * overwrites the same force_update.json before initialising.
 */
package jp.co.weltalin.android.forceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import jp.co.weltalin.android.forceupdate.vo.Result;
import jp.co.weltalin.android.ychiebukuro.common.constants.ServerUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
// the SDK on its own: the app's Application sets it up for the app
@Config(application = Application.class)
public class ForceUpdateTest {
    /**
     * Fragment tag under which the notice dialog is added; the tests look the dialog up by this
     * name.
     */
    private static final String TAG = "jp.co.weltalin.android.forceupdate.ForceUpdate.dialog";
    private static Path data;
    private static StandInServer server;

    @Before
    public void startServer() throws Exception {
        // JUnit builds a new instance per test but the static server survives, so the server is
        // started and forceupdate.url set only once; later tests only rewrite the file.
        if (server == null) {
            data = Files.createTempDirectory("forceupdate");
            server = StandInServer.start(0, data);
            System.setProperty("forceupdate.url", server.url("/forceupdate/force_update.json"));
        }
    }

    /** Runs the app's set-up of ForceUpdate on the notices given, then opens a FragmentActivity. */
    private FragmentActivity startWith(String notices) throws Exception {
        Files.writeString(data.resolve("force_update.json"), notices);
        Application app = RuntimeEnvironment.getApplication();
        // init runs before register, matching the order of the app's own setup.
        ForceUpdate.getInstance().init(app, new Configuration(ServerUrls.forceUpdateUrl, null));
        ForceUpdate.getInstance().register(app);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper each time, so loading has finished before
        // the activity starts.
        while (ForceUpdate.getInstance().getResult().getValue().getState() == Result.State.LOADING
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Fragment transactions are committed asynchronously; idling runs the pending one so the
        // dialog fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstMatchingNoticeShowsAsDialogThatCannotBeCancelled() throws Exception {
        // The first notice's display period is long past, so it is skipped; the second, which has
        // only minimum OS and app versions, is the one shown.
        FragmentActivity activity = startWith("["
                + "{\"id\":\"1\",\"title\":\"Over\",\"message\":\"m\",\"buttons\":[{\"title\":\"OK\",\"type\":\"dismiss\"}],"
                + "\"displayCondition\":{\"period\":{\"startDate\":\"2000-01-01T00:00:00\",\"endDate\":\"2000-12-31T00:00:00\"}}},"
                + "{\"id\":\"2\",\"title\":\"Please update\",\"message\":\"A new version is out\","
                + "\"buttons\":[{\"title\":\"Update\",\"type\":\"link\",\"url\":\"market://details?id=x\"},{\"title\":\"Later\",\"type\":\"dismiss\"}],"
                + "\"displayCondition\":{\"os\":{\"min\":\"21\"},\"app\":{\"min\":\"1\"}}}]");

        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside tap cannot remove the dialog; only a button can.
        assertFalse(fragment.isCancelable());
        assertEquals("A new version is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The link-type button is the positive button, and the dismiss-type button, Later, is the
        // negative one.
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Pressing the dismiss-type button closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticeForOtherVersionsShowsNothing() throws Exception {
        // Neither notice fits: the first needs OS version 20 or lower, and the second needs an app
        // version of 7 or 8.
        FragmentActivity activity = startWith("["
                + "{\"id\":\"1\",\"title\":\"Old OS\",\"message\":\"m\",\"buttons\":[],\"displayCondition\":{\"os\":{\"max\":\"20\"}}},"
                + "{\"id\":\"2\",\"title\":\"Old app\",\"message\":\"m\",\"buttons\":[],\"displayCondition\":{\"app\":{\"list\":[\"7\",\"8\"]}}}]");

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));
        // With no matching notice, the result ends as FAILED rather than staying LOADING.
        assertEquals(Result.State.FAILED, ForceUpdate.getInstance().getResult().getValue().getState());
    }
}
