/*
 * Tests the plugin Logger that LoggerFactory creates for a configured id. A screen view with a
 * custom parameter and then an action each arrive as a separate request, carrying the token the
 * configuration gives that id. An id missing from the configuration sends nothing. Each request
 * body holds an r array whose first entry is the log that gets checked.
 */
package jp.co.weltalin.android.yas.yaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Polls every 20 ms for up to 10 s, then asserts once more, so a timeout fails with a message.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Returns the first log of a request; any parse error becomes an AssertionError so the test
     * fails at the call.
     */
    private static JSONObject log(StandInServer.Hit hit) {
        try {
            return new JSONObject(hit.text()).getJSONArray("r").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void screenViewAndActionOfTheConfiguredIdArriveWithItsToken() throws Exception {
        StandInServer server = StandInServer.start(0, Files.createTempDirectory("yap"));
        System.setProperty("yas.url", server.url("/analytics/yas"));
        Application app = RuntimeEnvironment.getApplication();

        // The id passed to getLogger arrives as p, and the token is looked up in the configuration
        // for that id.
        Logger logger = LoggerFactory.init(app).getLogger("YOUR_LOGGER_APP_KEY");
        logger.setScreenName("top");
        // Custom parameter 1 arrives as the data field cp1.
        logger.send(new CustomParameters.Builder().put(1, "blue").build());
        // Waiting for the first hit keeps the two logs in order in the hit list, so index 0 is the
        // view and index 1 is the action.
        await(() -> server.hits("/analytics/yas").size() == 1);
        // sendAction's second and third arguments arrive as pos_name and action_name.
        logger.sendAction("topnav", "mu", "tap", 1, new CustomParameters.Builder().build());
        await(() -> server.hits("/analytics/yas").size() == 2);

        JSONObject view = log(server.hits("/analytics/yas").get(0));
        assertEquals("YOUR_LOGGER_TOKEN", view.getString("tk"));
        assertEquals("YOUR_LOGGER_APP_KEY", view.getString("p"));
        assertEquals("screen_view", view.getString("d"));
        assertEquals("top", view.getJSONObject("data").getString("screen_name"));
        assertEquals("blue", view.getJSONObject("data").getString("cp1"));
        assertEquals(app.getPackageName(), view.getJSONObject("data").getString("ai"));
        JSONObject action = log(server.hits("/analytics/yas").get(1));
        assertEquals("action", action.getString("d"));
        assertEquals("mu", action.getJSONObject("data").getString("pos_name"));
        assertEquals("tap", action.getJSONObject("data").getString("action_name"));

        LoggerFactory.init(app).getLogger("unknown-id").send();
        // There is no hit to wait for here, so a fixed 300 ms pause gives any request time to
        // arrive before the count is checked.
        Thread.sleep(300);
        assertEquals("an id missing from the config has no token: nothing is sent", 2, server.hits("/analytics/yas").size());
        server.stop();
    }
}
