/*
 * Drives the app through Robolectric to check sign-in and sign-out end to end. signInFromHome taps
 * home's post button as a guest, expects the login screen and signs in there. Each test then
 * starts the app again with AppRun.launch and checks the requests that the shared StandInServer
 * recorded. The last helper reads one header of the newest recorded hit, so assertions always look
 * at the latest feed call rather than an earlier one. The second test also counts created
 * activities through the lifecycle adapter at the end of the class.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionPostActivity;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.OneTapLoginActivity;
import jp.co.weltalin.yconnect.sso.chrome.ChromeZeroTapLoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Sign-in from a screen that needs a user, the user's token on the API's calls, the web pages' cookies asked for, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    /**
     * Calls AppRun.server() once before the class's tests; every test later reads its recorded
     * hits from that same server.
     */
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Before
    public void newProcess() {
        // Runs before each test; signInFromHome relies on home starting with a guest, whose post
        // button leads to the login screen.
        AppRun.newProcess();
    }

    /** Home's post button as a guest: the login screen; signed in there, the question form. */
    private static Activity signInFromHome() throws IOException {
        Activity screen = AppRun.home();
        screen.findViewById(R.id.top_post_button).performClick();
        // The click only starts the next screen; AppRun.follow returns it, and the assertion
        // message names the screen through AppRun.describe when it isn't the login one.
        screen = AppRun.follow();
        assertTrue(AppRun.describe(screen), screen instanceof OneTapLoginActivity);
        return AppRun.signInOnLoginScreen(null);
    }

    private static String last(List<StandInServer.Hit> hits, String header) {
        // Gives null both for an empty list and for a newest hit without the header; with hits [A,
        // B] only B's header is read.
        return hits.isEmpty() ? null : hits.get(hits.size() - 1).header(header);
    }

    @Test
    public void aScreenThatNeedsAUserSignsInAndTheUsersTokenGoesWithTheApiCalls() throws IOException {
        Activity screen = signInFromHome();

        assertTrue(AppRun.describe(screen), screen instanceof QuestionPostActivity);
        // home, started again, loads the user's feed with the user's token
        AppRun.launch();
        // The feed request must carry exactly "Bearer " followed by the SDK's current access token
        // for this application.
        assertEquals("Bearer " + YJLoginManager.getInstance().getAccessToken(AppRun.app()),
                last(AppRun.server().hits("/chiebukuro/feed/get"), "Authorization"));
        // the redirect URI is "<the app's scheme>:/", and the manifest sends it back to the sign-in SDK
        String redirect = YJLoginManager.getInstance().getRedirectUri();
        assertEquals(AppRun.app().getString(R.string.yconnect_custom_uri_scheme) + ":/", redirect);
        // Resolves a browsable VIEW intent for the redirect URI with sample code and state
        // parameters, as a browser would send it back. The match must be the SDK's
        // ChromeZeroTapLoginActivity, so the manifest's filter has to keep that scheme.
        ResolveInfo back = AppRun.app().getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(redirect + "?code=c&state=s")).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        assertEquals(ChromeZeroTapLoginActivity.class.getName(), back.activityInfo.name);
    }

    @Test
    public void theNextStartHasTheSdkIssueTheWebPagesCookiesAndSignOutLeavesAGuest() throws IOException {
        signInFromHome();
        List<String> opened = new ArrayList<>();
        // Registered after sign-in, so only activities created by the launches that follow are
        // counted.
        AppRun.app().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                opened.add(activity.getClass().getSimpleName());
            }
        });
        // the next start: home has the SDK issue the web pages' cookies from the app's sign-in, once
        AppRun.launch();
        // Two launches, yet the count must be exactly one: the cookie activity opens on the first
        // start after sign-in, not on every start.
        AppRun.launch();
        assertEquals(opened.toString(), 1, Collections.frequency(opened, "IssueCookieActivity"));

        // Signs out the currently signed-in user id directly through the SDK, without going
        // through any screen.
        YJLoginManager.getInstance().logoutYid(AppRun.app(), YJLoginManager.getInstance().getLoginYid(AppRun.app()), null);
        assertFalse(AppRun.signedIn());
        StandInServer server = AppRun.server();
        // The count taken before the launch proves that the launch made a new feed request, rather
        // than letting the assertion read an older one.
        int before = server.hits("/chiebukuro/feed/get").size();
        AppRun.launch();
        List<StandInServer.Hit> feeds = server.hits("/chiebukuro/feed/get");
        assertTrue(feeds.size() > before);
        // The newest feed call, made as a guest, carries no Authorization header at all.
        assertNull(last(feeds, "Authorization"));
    }

    /** Only the callback a test needs is written. */
    private abstract static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        /**
         * Empty overrides for every callback but onActivityCreated; the adapter stays abstract, so
         * each use must supply that one.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
