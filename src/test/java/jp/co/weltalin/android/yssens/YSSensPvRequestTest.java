/*
 * Sends two page-view requests for space id 2080173417 through YSSensPvRequest to a local
 * StandInServer and records the listener's callbacks in order. The first request goes to a path
 * the server answers and must give start, then success, then a B cookie. Between the two requests
 * yjpv.url is moved to a missing path, so the second request must give start, then an error
 * carrying HTTP status 404.
 */
package jp.co.weltalin.android.yssens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class YSSensPvRequestTest {

    /**
     * Unlike the beaconer test's wait, it idles the main looper every 20 ms, so callbacks queued
     * there run while the test waits.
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
    public void successGivesABCookieAndAFailureReportsTheHttpStatus() throws Exception {
        StandInServer server = StandInServer.start(0, Files.createTempDirectory("pvreq"));
        System.setProperty("yjpv.url", server.url("/analytics/pv"));
        List<String> calls = new ArrayList<>();
        YSSensPvRequest request = new YSSensPvRequest(RuntimeEnvironment.getApplication());
        request.setYSSensPvRequestListener(new YSSensPvRequestListener() {
            @Override public void onError(YSSensPvRequestError error) { calls.add("error " + error.getCode() + " " + error.getHttpStatus()); }
            @Override public void onSuccess() { calls.add("success"); }
            @Override public void onStart() { calls.add("start"); }
        });

        request.pvRequest("2080173417", null);
        // start and success arrive as two calls, in that order.
        await(() -> calls.size() == 2);
        assertEquals(List.of("start", "success"), calls);
        // A successful request leaves a B cookie on the request object.
        assertNotNull(request.getBcookie());

        System.setProperty("yjpv.url", server.url("/analytics/missing"));
        request.pvRequest("2080173417", null);
        await(() -> calls.size() == 4);
        // Only the two new calls are compared: start, then error code 2 together with the missing
        // path's 404.
        assertEquals(List.of("start", "error 2 404"), calls.subList(2, 4));
        server.stop();
    }
}
