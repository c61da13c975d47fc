package jp.co.weltalin.android.ychiebukuro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.lib.powerconnect.PowerConnectManager;
import jp.co.weltalin.android.lib.powerconnect.activity.PowerConnectDialogActivity;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectData;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectHelper;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectPreference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

/**
 * instrumentedPackages makes Robolectric instrument androidx.core.app, so the RunWorkNow shadow
 * takes effect on the androidx JobIntentService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PowerConnectTaskTest.RunWorkNow.class, instrumentedPackages = "androidx.core.app")
public class PowerConnectTaskTest {
    private static StandInServer server;
    private Application app;

    /** The job system runs no work under Robolectric: enqueued work runs at once in a new service. */
    @Implements(JobIntentService.class)
    public static class RunWorkNow {
        @Implementation
        protected static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) throws Exception {
            Object service = Robolectric.buildService(cls.asSubclass(JobIntentService.class)).create().get();
            Method handle = cls.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, work);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port; stub files come from the data folder under stubs.dir, which
        // defaults to "stubs" in the working directory.
        server = StandInServer.start(0, Paths.get(System.getProperty("stubs.dir", "stubs"), "data"));
        System.setProperty("powerconnect.url", server.url("/powerconnect/power_connect.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so the URL does not carry over to other test classes run in the same JVM.
        System.clearProperty("powerconnect.url");
    }

    /** The library keeps its manager and preference for the process; each test has an app of its own. */
    @Before
    public void freshLibrary() throws Exception {
        // Nulls the static instance field of both singletons, so their next use builds them afresh
        // for this test's app.
        for (Class<?> type : new Class<?>[] {PowerConnectManager.class, PowerConnectPreference.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Clears any stored campaign list, so a list kept by an earlier test counts for nothing.
        PowerConnectHelper.setList(Collections.emptyList());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sends the broadcast, runs the main looper until idle so receivers and their posted work
     * finish, then returns the first posted notification, or null when none was posted.
     */
    private Notification powerConnected() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void campaignsAreDownloadedFromTheStandInAndAgainEverySixHours() throws Exception {
        // The list is read right after execute, so the download is expected to be done by then.
        new PowerConnectTask(app).execute();

        List<PowerConnectData> campaigns = PowerConnectHelper.getList();
        assertEquals(1, campaigns.size());
        PowerConnectData campaign = campaigns.get(0);
        assertEquals("pc_welcome", campaign.id);
        assertTrue(campaign.hasDialog && campaign.hasNotification);
        assertEquals("Charging tips", campaign.dialog.title);
        // start_date is held as milliseconds since the epoch.
        assertEquals(1577804400000L, campaign.startDate);
        assertEquals("GET", server.hits("/powerconnect/").get(0).method());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The download schedules a repeating alarm with a six-hour interval.
        ShadowAlarmManager.ScheduledAlarm repeat = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(TimeUnit.HOURS.toMillis(6), repeat.getIntervalMs());

        // Counting downloads before sending the alarm's PendingIntent shows that the alarm itself
        // starts a new download.
        int downloads = server.hits("/powerconnect/").size();
        repeat.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.hits("/powerconnect/").size() > downloads);
    }

    @Test
    public void powerConnectedShowsTheCampaignNotificationWhoseTapOpensItsDialog() throws Exception {
        new PowerConnectTask(app).execute();

        Notification notification = powerConnected();
        assertEquals("Charging tips", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Back up your photos while charging.", notification.extras.getString(Notification.EXTRA_TEXT));

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerConnectDialogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("pc_welcome", ((PowerConnectData) opened.getSerializableExtra("key_campaign_data")).id);
    }

    @Test
    public void aListWithABrokenCampaignLeavesTheKeptOneAlone() throws Exception {
        new PowerConnectTask(app).execute();
        Path broken = Files.createTempDirectory("powerconnect");
        // The broken list holds one campaign with only an id and a start date; fetching it must
        // leave pc_welcome in place.
        Files.writeString(broken.resolve("power_connect.json"),
                "{\"items\":[{\"id\":\"pc_new\",\"start_date\":\"2020-01-01T00:00:00+0900\"}]}");
        StandInServer other = StandInServer.start(0, broken);
        // finally restores the main server's URL and stops the second server even when the task
        // throws.
        try {
            System.setProperty("powerconnect.url", other.url("/powerconnect/power_connect.json"));
            new PowerConnectTask(app).execute();
        } finally {
            System.setProperty("powerconnect.url", server.url("/powerconnect/power_connect.json"));
            other.stop();
        }

        // Exactly one request reached the second server, so the broken list was really fetched.
        assertEquals(1, other.hits("/powerconnect/").size());
        assertEquals("pc_welcome", PowerConnectHelper.getList().get(0).id);
    }

    @Test
    public void aCampaignIsNotShownAgainWithinFiveDays() {
        new PowerConnectTask(app).execute();
        // The first power connection posts a notification; cancelAll clears it, so a null result
        // next time means nothing new was posted.
        assertNotNull(powerConnected());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        assertNull(powerConnected());
    }
}
