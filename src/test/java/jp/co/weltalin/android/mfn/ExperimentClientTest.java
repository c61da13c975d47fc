/*
 * Tests that ExperimentClient subscribes to experiments on the server and passes the requested ids
 * to its callback. Once the server is stopped, getExperiment must answer from its cache. A user id
 * stored in the YJADSDK preferences is sent as a header, and the expected bucket for each id comes
 * from ExperimentStandIn.bucket with that user id.
 */
package jp.co.weltalin.android.mfn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ExperimentStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExperimentClientTest {

    @Test
    public void bucketsComeFromTheServerAndStayCachedWhenItIsDown() throws Exception {
        StandInServer server = StandInServer.start(0, Files.createTempDirectory("mfn"));
        System.setProperty("mfn.url", server.url("/mfn/v1/experiment"));
        Application app = RuntimeEnvironment.getApplication();
        // The stored APPBCOOKIE is what the request sends as its Mf-User-Id header, checked below.
        app.getSharedPreferences("YJADSDK", Context.MODE_PRIVATE).edit().putString("APPBCOOKIE", "user-1").commit();

        AtomicReference<List<String>> subscribed = new AtomicReference<>();
        // The list contains a duplicate id; the callback receives it exactly as passed, with the
        // duplicate and the order kept.
        ExperimentClient.subscribe(app, Arrays.asList("mfn_8615", "mfn_8611", "mfn_8615"), subscribed::set);
        long end = System.currentTimeMillis() + 10000;
        while (subscribed.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("mfn_8615", "mfn_8611", "mfn_8615"), subscribed.get());
        StandInServer.Hit hit = server.hits("/mfn/").get(0);
        assertEquals("user-1", hit.header("Mf-User-Id"));
        assertTrue(hit.text(), hit.text().contains("\"app_version\":\"1.0.0\""));
        // With the server stopped, the fetches below can only be answered from what the
        // subscription stored.
        server.stop();

        Experiment experiment = ExperimentClient.getExperiment(app, "mfn_8611").fetch();
        assertEquals(ExperimentStandIn.bucket("user-1", "mfn_8611"), experiment.getBucketId());
        assertEquals("200", experiment.getStatus());
        assertEquals(ExperimentStandIn.bucket("user-1", "mfn_8615"),
                ExperimentClient.getExperiment(app, "mfn_8615").fetch().getBucketId());
        // An id that was never subscribed has nothing cached and gives null.
        assertNull(ExperimentClient.getExperiment(app, "mfn_0000").fetch());
        // Still one request in all, so none of the fetches went to the server.
        assertEquals(1, server.hits("/mfn/").size());
    }
}
