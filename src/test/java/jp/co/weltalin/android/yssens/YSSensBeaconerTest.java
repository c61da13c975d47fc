/*
 * Checks that beacons recorded through YSSensBeaconer are kept in a SQLite event buffer and reach
 * a local StandInServer as JSON batches when the sensor flushes. setUp points the system property
 * yssens.url at that server and empties the shared sensor's buffer. It then starts the sensor with
 * a 40-second flush interval and a service batch parameter, and waits until the SQLite buffer is
 * in place. The tests count the buffer's rows with rows() and read the server's hits with
 * events(). The second test sends to a path where the send fails, to show that the events are kept
 * and sent again on the next flush.
 */
package jp.co.weltalin.android.yssens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class YSSensBeaconerTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and temporary directory, so hits never mix between tests.
        server = StandInServer.start(0, Files.createTempDirectory("sens"));
        // The sensor reads yssens.url when it sends, which the second test relies on when it
        // changes the property between flushes.
        System.setProperty("yssens.url", server.url("/analytics/sens"));
        app = RuntimeEnvironment.getApplication();
        Properties props = new Properties();
        // 40 seconds is longer than any wait in these tests, so only the explicit flush calls send
        // anything.
        props.setProperty("CONFIG_KEY_FLUSH_FREQUENCY_SECONDS", "40");
        // the sensor is a process-wide singleton: drop the buffer an earlier test opened
        SensCore.getInstance().clearBuffer();
        YSmartSensor.getInstance().start(app, props);
        YSmartSensor.getInstance().setBatchParam("service", "ychiebukuro");
        // rows() casts the buffer to SqliteEventBuffer, so no test may start until start has put
        // that buffer in place.
        await(() -> SensCore.getInstance().getBuffer() instanceof SqliteEventBuffer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 20 ms for up to 10 s and then checks once more, so a condition that never holds
     * fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The number of events recorded but not yet sent.
     */
    private static int rows() {
        return ((SqliteEventBuffer) SensCore.getInstance().getBuffer()).getRowCount();
    }

    /**
     * Collects the events of every batch posted under the prefix, in hit order, and checks that
     * each batch carries the service batch parameter set in setUp.
     */
    private JSONArray events(String prefix) throws Exception {
        JSONArray all = new JSONArray();
        for (StandInServer.Hit hit : server.hits(prefix)) {
            JSONObject batch = new JSONObject(hit.text());
            assertEquals("ychiebukuro", batch.getJSONObject("bp").getString("service"));
            JSONArray events = batch.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) all.put(events.getJSONObject(i));
        }
        return all;
    }

    @Test
    public void viewEventAndClickArriveAtTheCollector() throws Exception {
        // Every event below must carry the space id 2080173417 given here.
        YSSensBeaconer beaconer = new YSSensBeaconer(app, "", "2080173417");
        HashMap<String, String> keys = new HashMap<>();
        keys.put("pagetype", "top");
        YSSensList<YSSensMap> links = new YSSensList<>();
        links.add(new YSSensLinkModule("topnav").addLink("mu", "0").getMap());
        beaconer.doViewBeacon("", links, keys);
        HashMap<String, String> eventKeys = new HashMap<>();
        eventKeys.put("opttype", "smartphone");
        beaconer.doEventBeacon("share", eventKeys);
        beaconer.doClickBeacon("", "topnav", "srchbt", "2", new HashMap<>());
        // Three beacons give three buffered rows before anything is sent.
        await(() -> rows() == 3);

        YSmartSensor.getInstance().flush();
        // After the flush the server has a batch and the buffer is empty, because sent rows are
        // removed.
        await(() -> server.hits("/analytics/sens").size() > 0 && rows() == 0);

        JSONArray events = events("/analytics/sens");
        assertEquals(3, events.length());
        JSONObject view = events.getJSONObject(0);
        assertEquals("view", view.getString("type"));
        assertEquals("2080173417", view.getString("spaceid"));
        assertEquals("top", view.getJSONObject("params").getString("pagetype"));
        // A_sid is not passed in by the test; the beaconer adds it to the view's params, and it
        // must equal getASid.
        assertEquals(beaconer.getASid(), view.getJSONObject("params").getString("A_sid"));
        JSONObject module = view.getJSONArray("links").getJSONObject(0);
        assertEquals("topnav", module.getString("sec"));
        assertEquals("mu", module.getJSONArray("links").getJSONObject(0).getString("slk"));
        // The link's position "0" is sent as pos under the link's params.
        assertEquals("0", module.getJSONArray("links").getJSONObject(0).getJSONObject("params").getString("pos"));
        JSONObject event = events.getJSONObject(1);
        assertEquals("event", event.getString("type"));
        assertEquals("share", event.getJSONObject("params").getString("_E"));
        assertEquals("smartphone", event.getJSONObject("params").getString("opttype"));
        JSONObject click = events.getJSONObject(2).getJSONObject("click");
        assertEquals("topnav", click.getString("sec"));
        assertEquals("srchbt", click.getString("slk"));
        assertEquals("2", click.getString("pos"));
    }

    @Test
    public void eventsKeptWhileTheCollectorIsDownAreSentOnTheNextFlush() throws Exception {
        System.setProperty("yssens.url", server.url("/analytics/down"));
        new YSSensBeaconer(app, "", "2080173417").doEventBeacon("share", new HashMap<>());
        await(() -> rows() == 1);

        YSmartSensor.getInstance().flush();
        // Waits for the hit and for EventSender to stop sending, so the row count is read only
        // after the failure has been handled.
        await(() -> server.hits("/analytics/down").size() == 1 && !EventSender.isSending());
        // The failed send leaves its row in the buffer.
        assertEquals(1, rows());

        System.setProperty("yssens.url", server.url("/analytics/sens"));
        YSmartSensor.getInstance().flush();
        await(() -> server.hits("/analytics/sens").size() == 1 && rows() == 0);
        List<StandInServer.Hit> down = server.hits("/analytics/down");
        // The events sent on the retry are the same, in the same JSON form, as the batch the
        // failing path received.
        assertEquals(new JSONObject(down.get(0).text()).getJSONArray("events").toString(),
                events("/analytics/sens").toString());
    }
}
