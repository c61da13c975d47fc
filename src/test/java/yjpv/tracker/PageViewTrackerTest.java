/*
 * Runs the singleton PageViewTracker under Robolectric against a local StandInServer three times,
 * in order. The first call is a page view whose query must hold t=pv, the c code and the id. The
 * second must send back, as a Cookie header, the B cookie the first call was issued and
 * BCookieSync saved. The third goes to a missing path and must report error 404 between start and
 * finish. All three share one listener that appends to the same calls list.
 */
package yjpv.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import yjpv.util.BCookieSync;

@RunWith(RobolectricTestRunner.class)
public class PageViewTrackerTest {

    /**
     * Polls every 20 ms for up to 10 seconds and idles the main looper each round, so that
     * listener callbacks posted to the main thread get to run; the assertion fails with "timed
     * out" if the condition is still false at the deadline.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void pageViewArrivesAndTheIssuedBCookieIsKeptAndSentNextTime() throws Exception {
        StandInServer server = StandInServer.start(0, Files.createTempDirectory("pv"));
        System.setProperty("yjpv.url", server.url("/analytics/pv"));
        Application app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        PageViewTracker tracker = PageViewTracker.getInstance();
        tracker.setListener(new PageViewListener() {
            @Override public void onStart() { calls.add("start"); }
            @Override public void onError(ErrorInfo errorInfo) { calls.add("error " + errorInfo.getSubCode()); }
            @Override public void onFinish() { calls.add("finish"); }
        });

        tracker.trackPageView(app, "2080173417", "user-1", false, false);
        await(() -> calls.contains("finish"));
        assertEquals(List.of("start", "finish"), calls);
        StandInServer.Hit first = server.hits("/analytics/pv").get(0);
        assertTrue(first.query(), first.query().contains("t=pv") && first.query().contains("c=2080173417")
                && first.query().contains("id=user-1"));
        String bCookie = BCookieSync.loadBCookie(app);
        assertNotNull(bCookie);
        assertEquals(bCookie, tracker.getBCookie());

        tracker.trackPageView(app, "2080173417", null, false, false);
        // Four entries are start and finish of both views; the hit count is awaited too, so the
        // second request is on the server before its header is read.
        await(() -> server.hits("/analytics/pv").size() == 2 && calls.size() == 4);
        assertEquals("B=" + bCookie, server.hits("/analytics/pv").get(1).header("Cookie"));

        System.setProperty("yjpv.url", server.url("/analytics/missing"));
        tracker.trackPageView(app, "2080173417", null, false, false);
        // Seven entries: this third view adds start, error with sub code 404, then finish.
        await(() -> calls.size() == 7);
        assertEquals(List.of("start", "error 404", "finish"), calls.subList(4, 7));
        server.stop();
    }
}
