/*
 * Sets the system property yjvoice.standin.text to fix what the recognizer hears, grants
 * RECORD_AUDIO, taps home's microphone, and follows the app to the result screen. It then checks
 * the screen's title, a question it shows and the search request the server received.
 */
package jp.co.weltalin.android.ychiebukuro.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.SearchResultActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voice search from home's microphone: the recognized words are searched and their results shown. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchHelperTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /**
     * Clears the property after each test, so the words do not carry into later tests in the same
     * JVM.
     */
    @After
    public void quiet() {
        System.clearProperty("yjvoice.standin.text");
    }

    @Test
    public void theRecognizedWordsAreSearched() throws IOException {
        // what the recognizer stand-in hears
        System.setProperty("yjvoice.standin.text", "Java");
        Activity home = AppRun.home();
        // RECORD_AUDIO is granted before the tap, so the microphone button goes on to recognition
        // instead of asking for it.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        home.findViewById(R.id.top_voice_button).performClick();
        Activity results = AppRun.follow();

        assertTrue(AppRun.describe(results), results instanceof SearchResultActivity);
        // The action bar title is the recognized words.
        assertEquals("Java", ((SearchResultActivity) results).getSupportActionBar().getTitle());
        List<String> shown = AppRun.texts(results.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Javaでリストを逆順に並べ替える方法を教えてください。"));
        // The server received a search request with the recognized words as its query.
        assertTrue(AppRun.server().hits("/chiebukuro/bridge/search").stream().anyMatch(hit -> hit.query().contains("query=Java")));
    }
}
