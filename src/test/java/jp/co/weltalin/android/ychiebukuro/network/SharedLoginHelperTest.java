/*
 * Checks the access token that SharedLoginHelper.withContext hands out and how the notice and
 * profile models use it. A guest gets an empty string, and the notice fetch then sends no request.
 * A signed-in user whose stored token has expired gets a new token through a refresh request. A
 * token the server rejects comes back as a ChiebukuroApiException. The helper result collects each
 * Single's outcome through AppRun.await, and refreshes counts refresh requests among the token
 * endpoint's recorded hits.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.reactivex.Single;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.model.NoticeModel;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;
import jp.co.weltalin.yconnect.secret.TokenStorage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The token the screens hand to the models: none for a guest, a refreshed one once it has expired. */
@RunWith(RobolectricTestRunner.class)
public class SharedLoginHelperTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /** What a Single gives: its value or its error, once the main looper has delivered it. */
    private static Object result(Single<?> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        // The value and the error land in the same reference, so the caller gets a Throwable back
        // instead of a failure. A Single that emits neither makes the await assertion fail.
        single.subscribe(result::set, result::set);
        assertTrue(AppRun.await(() -> result.get() != null));
        return result.get();
    }

    private static int refreshes() throws IOException {
        int count = 0;
        for (StandInServer.Hit hit : AppRun.server().hits("/yconnect/v2/token")) {
            // Only bodies containing grant_type=refresh_token are counted, so the sign-in's own
            // requests to the same path are left out.
            count += hit.text().contains("grant_type=refresh_token") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aGuestGetsNoTokenAndAnExpiredTokenIsRefreshedBeforeTheCall() throws IOException {
        Activity screen = AppRun.home();
        SharedLoginHelper login = SharedLoginHelper.from(screen);
        NoticeModel notices = ChiebukuroApplication.getInstance().getModel().getNoticeModel();
        assertEquals("", result(login.withContext(screen)));
        // With an empty token the notice fetch yields false, and no request under
        // /chiebukuro/notice/ is recorded.
        assertEquals(false, result(notices.fetchNotifications("")));
        assertTrue(AppRun.server().hits("/chiebukuro/notice/").isEmpty());

        screen.findViewById(R.id.top_post_button).performClick();
        AppRun.follow();
        screen = AppRun.signInOnLoginScreen(null);
        assertTrue(AppRun.signedIn());

        // an hour later: the stored token has expired
        String yid = YJLoginManager.getInstance().getLoginYid(screen);
        OAuthToken stored = YJLoginManager.getInstance().loadAccessToken(screen);
        // Stores the same access and refresh tokens with an expiry 60 seconds before now, in epoch
        // seconds; now at 1,000,000 s gives 999,940 s, which is already past.
        TokenStorage.getInstance().saveAccessToken(screen, yid,
                new OAuthToken(stored.getAccessToken(), System.currentTimeMillis() / 1000 - 60, stored.getRefreshToken()));
        int before = refreshes();
        String token = (String) result(login.withContext(screen));
        // The returned token differs from the stored one and the refresh count grew, so
        // withContext refreshed the token before handing it out.
        assertNotEquals(stored.getAccessToken(), token);
        assertTrue(refreshes() > before);
        assertEquals(true, result(notices.fetchNotifications(token)));
        List<StandInServer.Hit> asked = AppRun.server().hits("/chiebukuro/notice/list_for_ios_v4");
        // The notice list request carries the refreshed token, not the expired one.
        assertEquals("Bearer " + token, asked.get(asked.size() - 1).header("Authorization"));

        // a token the server no longer knows: its error code and the message for the user
        Object rejected = result(ChiebukuroApplication.getInstance().getModel().getProfileRepository().getProfileOrCached("revoked", true));
        assertTrue(String.valueOf(rejected), rejected instanceof ChiebukuroApiException);
        assertEquals(1601, ((ChiebukuroApiException) rejected).getErrorCode());
        assertEquals("ログインし直してください。", ((ChiebukuroApiException) rejected).getErrorDetail());
    }
}
