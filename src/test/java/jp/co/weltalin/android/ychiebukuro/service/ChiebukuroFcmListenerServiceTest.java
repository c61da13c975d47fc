/*
 * Exercises push end to end: registration of the device's token with /chiebukuro/push/gcm_regist,
 * and messages turned into notifications. deliver builds the service, packs alternating key and
 * value strings into the message data and calls onMessageReceived on a separate thread. tap opens
 * the intent saved in a PendingIntent as an activity. Registration runs as
 * ChiebukuroRegistrationIntentService work that JobsOnDevice queues and runs on demand, and
 * FcmOnDevice.token holds the token the device reports. Requests are checked through the hits
 * recorded by the shared server.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.FcmOnDevice;
import jp.co.weltalin.android.ychiebukuro.JobsOnDevice;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionDetailActivity;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionPostActivity;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.OneTapLoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Push: the device's FCM token registered with the push API; a message turned into a notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ChiebukuroFcmListenerServiceTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /** A message as FCM hands it to the app's service: its data, on FCM's worker thread. */
    private static void deliver(String... keysAndValues) throws InterruptedException {
        // Built through Robolectric as the ChiebukuroFcmListenerService_ subclass, so onCreate has
        // run before the message arrives.
        ChiebukuroFcmListenerService service = Robolectric.buildService(ChiebukuroFcmListenerService_.class).create().get();
        Bundle data = new Bundle();
        // Reads the arguments in pairs; with an odd count the last key is dropped, so ("t", "a",
        // "x") stores only t=a.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Thread fcm = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        fcm.start();
        // the main thread goes on meanwhile (the picture's load is started there)
        AppRun.await(() -> !fcm.isAlive());
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Activity tap(PendingIntent intent) {
        // Doesn't send the PendingIntent; its saved intent goes to AppRun.open, which returns the
        // screen.
        return AppRun.open(shadowOf(intent).getSavedIntent());
    }

    @Test
    public void aNewTokenFromTheDeviceIsRegisteredWithThePushApi() throws Exception {
        AppRun.signedInHome(null);
        // Set before the new-token intent, so anything that asks the device for its token sees the
        // same value.
        FcmOnDevice.token = "fcm-token-2";
        // FCM tells the app's service of a new token
        ChiebukuroFcmListenerService service = Robolectric.buildService(ChiebukuroFcmListenerService_.class).create().get();
        // The NEW_TOKEN action with a token extra is what FCM delivers; handleIntent routes it to
        // the service's new-token handling, whose queued registration is run next.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-2"));
        JobsOnDevice.run(ChiebukuroRegistrationIntentService.class);

        // the registration goes out from a worker thread
        StandInServer server = AppRun.server();
        // Registration is sent asynchronously, so the test waits for a hit before it reads the
        // last one.
        AppRun.await(() -> !server.hits("/chiebukuro/push/gcm_regist").isEmpty());
        List<StandInServer.Hit> hits = server.hits("/chiebukuro/push/gcm_regist");
        StandInServer.Hit last = hits.get(hits.size() - 1);
        assertTrue(last.text(), last.text().contains("registration_id=fcm-token-2"));
        // The header must be "Bearer " plus a non-empty token: a length over 7 means something
        // follows the seven-character prefix.
        assertTrue(last.header("Authorization"), last.header("Authorization").startsWith("Bearer ") && last.header("Authorization").length() > 7);
    }

    @Test
    public void aTokenThatThePushApiRefusesCountsAsHandledAndIsNotSentAgain() throws Exception {
        StandInServer server = AppRun.server();
        // A value the push API refuses; it contains spaces, so the wait below matches only
        // registration_id=not, the part before the first space.
        FcmOnDevice.token = "not a token";
        // the start's registration runs when due, before the user signs in: the sign-in's then runs alone
        AppRun.home();
        // Running the start's queued registration before sign-in keeps it separate, so the run
        // after sign-in sends the signed-in registration alone.
        JobsOnDevice.run(ChiebukuroRegistrationIntentService.class);
        AppRun.top().findViewById(R.id.top_post_button).performClick();
        AppRun.follow();
        AppRun.signInOnLoginScreen(null);
        JobsOnDevice.run(ChiebukuroRegistrationIntentService.class);
        AppRun.await(() -> server.hits("/chiebukuro/push/gcm_regist").stream().anyMatch(hit -> hit.text().contains("registration_id=not")));

        // the API refused it (400); the app only logs that and keeps the token as the one it handled
        int sent = server.hits("/chiebukuro/push/gcm_regist").size();
        ChiebukuroRegistrationIntentService.startRegistration(AppRun.app());
        JobsOnDevice.run(ChiebukuroRegistrationIntentService.class);
        AppRun.settle();
        assertEquals(sent, server.hits("/chiebukuro/push/gcm_regist").size());
        assertEquals("the device's token, not dropped", "not a token", FcmOnDevice.token);
    }

    @Test
    public void anotherUserSignedInOnTheDeviceIsRegisteredUnderTheNewTokenThatTheDeviceGivesForTheDroppedOne() throws Exception {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // list must be empty at the end; the previous handler is put back afterwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        StandInServer server = AppRun.server();
        String first = FcmOnDevice.token = "fcm-token-1";
        // the start's registration runs when due, as a guest's; then one user signs in and is registered
        AppRun.home();
        JobsOnDevice.run(ChiebukuroRegistrationIntentService.class);
        AppRun.top().findViewById(R.id.top_post_button).performClick();
        AppRun.follow();
        // finish closes the screen that sign-in returned, and follow takes the screen that comes
        // next.
        AppRun.signInOnLoginScreen("taro_yid").finish();
        AppRun.follow();
        JobsOnDevice.run(ChiebukuroRegistrationIntentService.class);
        AppRun.await(() -> server.hits("/chiebukuro/push/gcm_regist").stream().anyMatch(hit -> hit.text().contains("registration_id=" + first)));

        // Signs the first user out through the SDK, then signs a second user in through home's
        // post button.
        YJLoginManager.getInstance().logoutYid(AppRun.app(), YJLoginManager.getInstance().getLoginYid(AppRun.app()), null);
        AppRun.top().findViewById(R.id.top_post_button).performClick();
        AppRun.follow();
        AppRun.signInOnLoginScreen("ken_yid");
        // the token is unchanged and the nickname another: the app has the device drop the token, and the
        // device hands the app a new one, which queues the registration again
        JobsOnDevice.run(ChiebukuroRegistrationIntentService.class);
        AppRun.await(() -> !JobsOnDevice.pending(ChiebukuroRegistrationIntentService.class).isEmpty());
        JobsOnDevice.run(ChiebukuroRegistrationIntentService.class);
        // FcmOnDevice.token is read inside the lambda on every check, so the wait matches the new
        // token once the device has replaced the first one.
        AppRun.await(() -> server.hits("/chiebukuro/push/gcm_regist").stream().anyMatch(hit -> hit.text().contains("registration_id=" + FcmOnDevice.token)));
        Thread.setDefaultUncaughtExceptionHandler(before);

        // Compared as a string, so a failure prints the collected exceptions.
        assertEquals("[]", thrown.toString());
        List<StandInServer.Hit> hits = server.hits("/chiebukuro/push/gcm_regist");
        StandInServer.Hit last = hits.get(hits.size() - 1);
        // The new token differs from the first one and is what the last registration sent, under
        // the second user's access token.
        assertTrue(first + " " + last.text(), !FcmOnDevice.token.equals(first) && last.text().contains("registration_id=" + FcmOnDevice.token));
        assertEquals("Bearer " + YJLoginManager.getInstance().getAccessToken(AppRun.app()), last.header("Authorization"));
    }

    @Test
    public void aMessageBecomesANotificationWithItsPictureAndOpensItsQuestion() throws Exception {
        AppRun.signedInHome(null);
        // Both picture fields point at the same image on the shared server.
        String picture = AppRun.server().url("/static/push_picture.png");
        deliver("t", "new_ans", "ticker", "回答がつきました", "detail", "Javaでリストを逆順に並べ替える方法", "qid", "13200000001",
                "large_icon", picture, "big_picture", picture, "_scenario_id", "new_ans");

        Notification shown = notifications().get(0);
        assertEquals("回答がつきました", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // EXTRA_PICTURE comes from the big-picture style and the large icon from the loaded
        // bitmap; both must be set, so the pictures were loaded before the notification was
        // posted.
        assertNotNull("big picture", shown.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull("large icon", shown.getLargeIcon());
        Activity screen = tap(shown.contentIntent);
        assertTrue(AppRun.describe(screen), screen instanceof QuestionDetailActivity);
        // The opened detail screen must show an answer's text, so the qid in the message led to
        // that question.
        assertTrue(AppRun.describe(screen), AppRun.describe(screen).contains("Collections.reverseを使うと元のリストが変わってしまう"));
    }

    @Test
    public void aBuzzwordMessageGetsActionsWhosePostActionSignsAGuestInFirst() throws Exception {
        // article is a JSON string inside the data; a buzzword type gives the notification two
        // actions, and the second one is the post action.
        deliver("t", "broadcast_bulk", "ticker", "話題のキーワード", "detail", "防災", "_scenario_id", "buzz",
                "article", "{\"type\":\"buzzword\",\"url\":\"https://search.example/search?p=%E9%98%B2%E7%81%BD\"}");

        Notification shown = notifications().get(0);
        assertEquals(2, shown.actions.length);
        // Tapping the post action as a guest leads to the login screen first and, once signed in,
        // to the question form.
        Activity screen = tap(shown.actions[1].actionIntent);
        assertTrue(AppRun.describe(screen), screen instanceof OneTapLoginActivity);
        screen = AppRun.signInOnLoginScreen(null);
        assertTrue(AppRun.describe(screen), screen instanceof QuestionPostActivity);
    }
}
