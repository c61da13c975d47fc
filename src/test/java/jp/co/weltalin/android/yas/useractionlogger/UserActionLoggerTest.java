package jp.co.weltalin.android.yas.useractionlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
// the SDK on its own: the app's Application sets it up for the app
@Config(application = Application.class)
public class UserActionLoggerTest {

    /**
     * Polls every 20 ms for up to ten seconds, then asserts the condition once more, so one that
     * turns true right at the deadline still passes and one that never does fails with "timed
     * out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void pageViewEventAndSearchReachTheCollectorWhenTheScreenPauses() throws Exception {
        StandInServer server = StandInServer.start(0, Files.createTempDirectory("ual"));
        System.setProperty("yas.url", server.url("/analytics/yas"));
        Application app = RuntimeEnvironment.getApplication();
        // a device's active network names its type ("WIFI"); the default one here has no name
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Reflection writes the private field because the factory call takes no type name;
        // connection_type is asserted below to be exactly this string.
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        typeName.set(wifi, "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        UserActionLogger.initialize(app, "token-ual", null);
        UserActionLogger.setSectionName("chiebukuro");
        UserActionLogger.setPageId("smartphone");
        UserActionLogger.setAppType("app");
        // setup takes the activity through create, start and resume, so the later pause is a real
        // lifecycle change.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        Map<String, Object> page = new HashMap<>();
        page.put("screen_name", "top");
        UserActionLogger.trackPageView(page, "top");
        Map<String, Object> event = new HashMap<>();
        event.put("screen_name", "detail");
        UserActionLogger.trackEvent(event);
        Map<String, Object> search = new HashMap<>();
        search.put("result_query", "cats");
        UserActionLogger.sendEvent(search);
        // The pause is the trigger under test: the three records are expected at the collector
        // only after it.
        screen.pause();

        Map<String, JSONObject> byScreen = new HashMap<>();
        // Each poll rebuilds the map from every recorded hit, since records may come split over
        // several requests. Records are keyed by screen_name, or by their "d" field when data has
        // none, which puts the search under "search".
        await(() -> {
            byScreen.clear();
            for (StandInServer.Hit hit : server.hits("/analytics/yas")) {
                try {
                    JSONArray r = new JSONObject(hit.text()).getJSONArray("r");
                    for (int i = 0; i < r.length(); i++) {
                        JSONObject data = r.getJSONObject(i).getJSONObject("data");
                        byScreen.put(data.optString("screen_name", r.getJSONObject(i).getString("d")), r.getJSONObject(i));
                    }
                } catch (Exception e) {
                    // The lambda cannot throw checked JSON exceptions, so a malformed body fails
                    // the test at once as an AssertionError.
                    throw new AssertionError(e);
                }
            }
            // Three distinct keys: "top", "detail" and "search".
            return byScreen.size() == 3;
        });
        JSONObject pageview = byScreen.get("top");
        assertEquals("token-ual", pageview.getString("tk"));
        assertEquals("yas_useractionpool", pageview.getString("p"));
        assertEquals("pageview", pageview.getString("d"));
        assertEquals("top", pageview.getJSONObject("data").getString("page_name"));
        assertEquals("WIFI", pageview.getJSONObject("data").getString("connection_type"));
        assertEquals("smartphone", pageview.getJSONObject("data").getString("page_id"));
        assertEquals("chiebukuro", pageview.getJSONObject("data").getString("section_name"));
        // An event carrying a screen_name is recorded with "d" set to pageview, like
        // trackPageView.
        assertEquals("pageview", byScreen.get("detail").getString("d"));
        assertEquals("cats", byScreen.get("search").getJSONObject("data").getString("result_query"));
        server.stop();
    }

    /** A screen turned five times: each stop of the last screen and start of the next come at once. */
    @Test
    public void quickStopsAndStartsLeaveOneViewCheckRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A logger of its own, so its queue can be replaced without touching the shared
        // UserActionLogger.
        DefaultLogger logger = new DefaultLogger();
        logger.initialize(app, "token-ual", null);
        AtomicInteger checks = new AtomicInteger();
        // The counting queue makes the number of running view checks visible as a rate of
        // flushIfNeeded calls.
        Field queue = DefaultLogger.class.getDeclaredField("actionQueue");
        queue.setAccessible(true);
        queue.set(logger, new ActionQueue(app, "token-ual") {
            @Override
            void flushIfNeeded() {
                checks.incrementAndGet();
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // One start, then five stop and start pairs, leaving the screen started once at the end.
        logger.onStarted(activity);
        for (int i = 0; i < 5; i++) {
            logger.onStopped(activity);
            logger.onStarted(activity);
        }
        // The first wait lets checks triggered by the churn fire; the counter then restarts so
        // only the steady rate over the next second is measured.
        Thread.sleep(300);
        checks.set(0);
        Thread.sleep(1000);
        // Up to 15 calls a second are allowed for one running check; checks left behind by the
        // quick stops and starts would push the count past that.
        assertTrue(checks.get() + " checks in a second", checks.get() <= 15);
        // Stops the screen so the logger's check does not keep running after the test.
        logger.onStopped(activity);
    }
}
