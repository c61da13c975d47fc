/*
 * Sends the app's receivers and pending intents what the system would, then follows the result. A
 * push message's notification is dismissed, and its delete intent queues work for
 * DeleteNotificationListenerService. A click in the Custom Tabs toolbar leads through login to the
 * question form. A power-connect broadcast is routed to PowerConnectNotificationReceiver. Queued
 * job work is read and run through JobsOnDevice, and each test starts from AppRun.newProcess.
 */
package jp.co.weltalin.android.ychiebukuro.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.JobsOnDevice;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionPostActivity;
import jp.co.weltalin.android.ychiebukuro.common.util.ChromeTabRemoteViews;
import jp.co.weltalin.android.ychiebukuro.service.ChiebukuroFcmListenerService_;
import jp.co.weltalin.android.ychiebukuro.service.DeleteNotificationListenerService;
import jp.co.weltalin.yconnect.sso.OneTapLoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's receivers, each sent what the system sends it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    @Test
    public void aDismissedPushQueuesTheLogOfItsScenario() throws Exception {
        Bundle data = new Bundle();
        data.putString("t", "broadcast");
        data.putString("ticker", "お知らせ");
        data.putString("detail", "新しい機能");
        data.putString("_scenario_id", "scenario-77");
        ChiebukuroFcmListenerService_ service = Robolectric.buildService(ChiebukuroFcmListenerService_.class).create().get();
        // onMessageReceived runs on its own thread, as FCM calls it off the main thread; the test
        // waits until that thread ends before reading notifications.
        Thread fcm = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        fcm.start();
        AppRun.await(() -> !fcm.isAlive());
        Notification shown = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);

        // swiped away: the system sends the notification's delete intent
        shown.deleteIntent.send();
        // Sending the delete intent only dispatches it; AppRun.settle is called before the queued
        // work is inspected.
        AppRun.settle();
        List<Intent> work = JobsOnDevice.work(DeleteNotificationListenerService.class);
        // Exactly one piece of work is queued, and it carries the _scenario_id taken from the
        // message's data.
        assertEquals(1, work.size());
        assertEquals("scenario-77", work.get(0).getStringExtra("_scenario_id"));
        JobsOnDevice.run(DeleteNotificationListenerService.class);
        // Running the queued work leaves nothing pending for the service.
        assertTrue(JobsOnDevice.pending(DeleteNotificationListenerService.class).isEmpty());
    }

    @Test
    public void theCustomTabsPostActionOpensTheQuestionForm() throws Exception {
        ChromeTabRemoteViews toolbar = new ChromeTabRemoteViews("防災について質問する", AppRun.app());
        // the browser reports the tapped view of the toolbar
        toolbar.getPendingIntent().send(AppRun.app(), 0, new Intent()
                .putExtra("android.support.customtabs.extra.EXTRA_REMOTEVIEWS_CLICKED_ID", toolbar.getWidgetIds()[0]));
        Activity screen = AppRun.follow();
        assertTrue(AppRun.describe(screen), screen instanceof OneTapLoginActivity);
        screen = AppRun.signInOnLoginScreen(null);
        assertTrue(AppRun.describe(screen), screen instanceof QuestionPostActivity);
    }

    @Test
    public void powerConnectEventsReachTheAppsReceiver() {
        // Limiting the broadcast to the app's package means the resolved receivers come from the
        // app itself; the first must be PowerConnectNotificationReceiver.
        Intent event = new Intent("jp.co.weltalin.android.lib.powerconnect.DialogTappedPositive")
                .setPackage(AppRun.app().getPackageName()).putExtra("key_id", "campaign-5");
        assertEquals(PowerConnectNotificationReceiver.class.getName(),
                shadowOf(AppRun.app()).getReceiversForIntent(event).get(0).getClass().getName());
        // Delivered and settled; the test passes as long as handling the broadcast throws nothing.
        AppRun.app().sendBroadcast(event);
        AppRun.settle();
    }
}
