/*
 * Tests the voice input screen that VoiceController adds to the activity's window. Each test shows
 * the screen at an anchor view, then watches the window manager's views, the Policy selection
 * handler and the Events listener. The recognised text follows the yjvoice.standin.text system
 * property, and nothing is recognised when it is unset. setUp builds the activity, grants
 * RECORD_AUDIO and lays out the anchor before the controller exists. tearDown clears the property
 * and resets the controller, so no screen or text carries into the next test.
 */
package jp.co.weltalin.android.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class VoiceControllerTest {
    private Activity activity;
    private View anchor;
    private VoiceController controller;
    private final Policy policy = new Policy();
    private final Events events = new Events();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted up front, since Robolectric denies permissions that were not granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        anchor = new View(activity);
        // The anchor gets a fixed 100 by 100 size, and the looper is idled so it is laid out
        // before showAtView is called on it.
        activity.setContentView(anchor, new FrameLayout.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // The setters return the controller, so policy, listener and example phrases chain in one
        // expression.
        controller = new VoiceController(activity, "app-id", "app-key")
                .setPolicy(policy)
                .setEventListener(events)
                .setExamples(Arrays.asList("天気", "ニュース"));
    }

    @After
    public void tearDown() {
        System.clearProperty("yjvoice.standin.text");
        controller.reset();
    }

    @Test
    public void showAtViewShowsTheRecognizedTextAndHandsItToThePolicy() {
        System.setProperty("yjvoice.standin.text", "明日の天気");

        controller.showAtView(anchor);
        // The screen is in the window manager as soon as showAtView returns, but recognition
        // finishes later, so the policy is polled.
        assertTrue(screenViews().size() > 0);
        waitFor(() -> policy.selectedText != null);

        assertEquals("明日の天気", policy.selectedText);
        TextView result = screenViews().get(0).findViewById(R.id.voice_ui_result_text);
        assertEquals("明日の天気", result.getText().toString());
    }

    @Test
    public void nothingRecognizedShowsTheNotRecognizedHintAndSelectsNothing() {
        controller.showAtView(anchor);
        TextView result = screenViews().get(0).findViewById(R.id.voice_ui_result_text);
        // With no text set, success shows as the hint switching to the not-recognized string;
        // contentEquals is used because String.equals never matches a CharSequence that is not a
        // String.
        String notRecognized = activity.getString(R.string.voice_ui_title_hint_not_recognized);
        waitFor(() -> notRecognized.contentEquals(result.getHint()));

        assertNull(policy.selectedText);
    }

    @Test
    public void closeClosesTheScreen() {
        controller.showAtView(anchor);
        View root = screenViews().get(0);

        // onCloseRequested returns false here, yet the screen still closes, as the next asserts
        // show.
        root.findViewById(R.id.voice_ui_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(policy.closeRequested);
        assertFalse(screenViews().contains(root));
        assertTrue(events.dismissed);
    }

    /**
     * Keeps only the window views that contain voice_ui_root, dropping the activity's own decor
     * view; the list is copied first so removeIf leaves the window manager's list untouched.
     */
    private List<View> screenViews() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        List<View> views = new ArrayList<>(windowManager.getViews());
        views.removeIf(v -> v.findViewById(R.id.voice_ui_root) == null);
        return views;
    }

    /**
     * Polls for up to 5 s, idling the main looper between checks so posted results are delivered;
     * on timeout it throws rather than returning.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records the text handed over and whether closing was requested; onSelectText returns true
     * and onCloseRequested returns false.
     */
    private static class Policy extends NoOpSelectionHandler {
        String selectedText;
        boolean closeRequested;

        @Override
        public boolean onSelectText(VoiceController controller, String text) {
            selectedText = text;
            return true;
        }

        @Override
        public boolean onCloseRequested(VoiceController controller) {
            closeRequested = true;
            return false;
        }
    }

    /**
     * Flags that onDismiss was called when the screen closed.
     */
    private static class Events extends DefaultEventListener {
        boolean dismissed;

        @Override
        public void onDismiss() {
            dismissed = true;
        }
    }
}
