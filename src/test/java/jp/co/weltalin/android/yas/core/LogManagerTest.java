/*
 * Tests that a log LogManager could not deliver stays buffered, goes out in the next flush, and
 * then leaves the buffer. The first send goes to /analytics/down. After yas.url is moved to a
 * second path, flushBuffered sends one batch whose r array holds that log and whose bp object
 * names the app.
 */
package jp.co.weltalin.android.yas.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    /**
     * Polls every 20 ms for up to 10 s, then asserts once more, so a timeout fails with a message
     * instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void logsBufferedWhileTheCollectorIsDownAreSentOnTheNextFlush() throws Exception {
        StandInServer server = StandInServer.start(0, Files.createTempDirectory("yas"));
        System.setProperty("yas.url", server.url("/analytics/down"));
        // Android starts the provider declared in the manifest before the app; it opens the buffer
        Robolectric.setupContentProvider(YASInitContentProvider.class);
        LogManager manager = LogManager.getInstance();

        manager.sendLog("token-1", "yas_useractionpool", "pageview", "{\"screen_name\":\"top\"}");
        // Waiting for this hit makes sure the send attempt has finished before the URL is changed.
        await(() -> server.hits("/analytics/down").size() == 1);

        System.setProperty("yas.url", server.url("/analytics/yas"));
        // No wait follows, so the flush has already sent its request by the time it returns.
        manager.flushBuffered();
        assertEquals(1, server.hits("/analytics/yas").size());
        JSONObject batch = new JSONObject(server.hits("/analytics/yas").get(0).text());
        JSONArray r = batch.getJSONArray("r");
        assertEquals(1, r.length());
        assertEquals("token-1", r.getJSONObject(0).getString("tk"));
        assertEquals("pageview", r.getJSONObject(0).getString("d"));
        assertEquals("top", r.getJSONObject(0).getJSONObject("data").getString("screen_name"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), batch.getJSONObject("bp").getString("appid"));

        // A second flush with nothing left buffered makes no request at all.
        manager.flushBuffered();
        assertEquals("sent logs leave the buffer", 1, server.hits("/analytics/yas").size());
        server.stop();
    }
}
