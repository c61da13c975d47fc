/*
 * Checks the cookie library end to end. Once it is initialised and an activity has started, it
 * should fetch a cookie from the local lookup endpoint, store it with an expiry in its
 * SharedPreferences, and return it both with and without its name. The test polls the stored
 * expiry rather than a callback, idling the main looper so posted work runs.
 */
package jp.co.weltalin.android.ads.acookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.nio.file.Files;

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
public class YJACookieLibraryTest {

    @Test
    public void cookieIsFetchedStoredWithItsExpiryAndReturned() throws Exception {
        StandInServer server = StandInServer.start(0, Files.createTempDirectory("acookie"));
        System.setProperty("acookie.url", server.url("/acookie"));
        Application app = RuntimeEnvironment.getApplication();
        YJACookieLibrary.init(app, false);
        // init alone stores nothing, so getValue is null until the fetch completes.
        assertNull(YJACookieLibrary.getValue());

        // The fetch is awaited after an activity starts; the loop waits up to 15 s for EXPIRE to
        // leave its default of 0.
        Robolectric.buildActivity(Activity.class).setup();
        long end = System.currentTimeMillis() + 15000;
        while (expire(app) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        String value = YJACookieLibrary.getValue();
        assertTrue(String.valueOf(value), value != null && value.matches("[0-9a-z]{16}"));
        assertEquals("A=" + value, YJACookieLibrary.getValueWithName());
        assertEquals(1, server.hits("/acookie/v2/acookie/lookup").size());
        // The first request carries the cookie header empty, since no cookie was stored before it.
        assertEquals("", server.hits("/acookie/").get(0).header("X-YahooJ-A-Cookie"));
        // Expiry is in seconds, about one day ahead: if now is 1,000,000 s, the accepted window is
        // above 1,086,340 and at most 1,086,400.
        long inADay = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
        assertTrue(expire(app) > inADay - 60 && expire(app) <= inADay);
        server.stop();
    }

    /**
     * Reads the stored expiry, which is 0 while nothing has been written.
     */
    private static long expire(Application app) {
        return app.getSharedPreferences("YJACOOKIELIBRARY", Context.MODE_PRIVATE).getLong("EXPIRE", 0);
    }
}
