/*
 * Drives the SDK's web login through OneTapLoginActivity against a local StandInServer, one per
 * test, then calls YJLoginManager's token methods on the result. login reads the authorization URL
 * the WebView loaded and fetches it without following redirects. It takes the server's redirect to
 * the custom scheme, which carries a code, and passes that redirect to the WebView client, then
 * waits for the activity to finish. setUp clears TokenStorage's singleton and points yconnect.url
 * at the server before any login. The tests then check login state, the token request bodies, the
 * stored tokens and how refused refresh tokens and nonces are handled.
 */
package jp.co.weltalin.yconnect.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import standin.StandInServer;

/** Web login through OneTapLoginActivity against the sign-in stand-in, then the token jobs. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StandInServer server;
    private Context context;
    private YJLoginManager manager;

    @Before
    public void setUp() throws Exception {
        // The store keeps the preferences of the context it first saw: each test's application is new.
        java.lang.reflect.Field instance = TokenStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance build a new store for this
        // test's application.
        instance.set(null, null);
        server = StandInServer.start(0, Files.createTempDirectory("yconnect"));
        // yconnect.url is the server's root; the token requests arrive under /yconnect/v2/token on
        // it.
        System.setProperty("yconnect.url", server.url(""));
        context = RuntimeEnvironment.getApplication();
        manager = YJLoginManager.getInstance();
        // The redirect below is checked to start with the yj-standin: scheme set here.
        manager.setClientId("standin-client");
        manager.setCustomUriScheme("yj-standin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the login screen, lets the stand-in answer the page's request and hands its redirect to the WebView. */
    private ActivityController<OneTapLoginActivity> login(String replaceNonce) throws Exception {
        ActivityController<OneTapLoginActivity> controller = Robolectric.buildActivity(OneTapLoginActivity.class).setup();
        // Idles the main looper, so the WebView's first load is recorded before its URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = controller.get().webLoginHelper.getWebView();
        String page = shadowOf(webView).getLastLoadedUrl();
        if (replaceNonce != null) {
            // Replaces only the nonce parameter's value, up to the next & or the end, so the
            // server answers for a nonce the app did not send.
            page = page.replaceAll("nonce=[^&]*", "nonce=" + replaceNonce);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header of the server's own answer can be
        // read.
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        assertTrue(page + " -> " + location, location != null && location.startsWith("yj-standin:/?code="));
        // onPageStarted with the redirect is the call the WebView makes when the page changes, and
        // it is how the client receives the code.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, location, null);
        // The activity finishes after handling the redirect, both when login succeeds and when it
        // is refused.
        await(() -> controller.get().isFinishing());
        return controller;
    }

    /**
     * Unlike the other files' waits it asserts nothing on timeout; callers check the outcome
     * themselves.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void webLoginLeavesTheUserLoggedInWithAnEncryptedAccessToken() throws Exception {
        login(null);

        assertTrue(YJLoginManager.isLoggedIn(context));
        assertEquals("standin_user", manager.getLoginYid(context));
        String accessToken = manager.getAccessToken(context);
        assertNotNull(accessToken);
        // The first token request is the code exchange, and it must carry a PKCE code_verifier.
        StandInServer.Hit exchange = server.hits("/yconnect/v2/token").get(0);
        assertTrue(exchange.text(), exchange.text().contains("grant_type=authorization_code"));
        assertTrue(exchange.text(), exchange.text().contains("code_verifier="));
        // No shared preferences file may contain the access token as plain text.
        File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        for (File file : prefs.listFiles()) {
            assertFalse(file.getName(), new String(Files.readAllBytes(file.toPath())).contains(accessToken));
        }
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        login(null);

        manager.logoutYid(context, manager.getLoginYid(context), null);

        assertFalse(YJLoginManager.isLoggedIn(context));
        assertNull(manager.getAccessToken(context));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshed() throws Exception {
        login(null);
        String yid = manager.getLoginYid(context);
        OAuthToken stored = manager.loadAccessToken(context);
        // Stores the same token with an expiry ten seconds in the past, in epoch seconds, so
        // isAccessTokenExpired must return true.
        TokenStorage.getInstance().saveAccessToken(context, yid,
                new OAuthToken(stored.getAccessToken(), System.currentTimeMillis() / 1000 - 10, stored.getRefreshToken()));
        assertTrue(manager.isAccessTokenExpired(context));

        // The refresh is the second token request, a refresh_token grant, and its new token
        // replaces the stored one.
        OAuthToken refreshed = manager.refreshAccessToken(context);

        assertFalse(manager.isAccessTokenExpired(context));
        assertEquals(refreshed.getAccessToken(), manager.getAccessToken(context));
        assertNotEquals(stored.getAccessToken(), refreshed.getAccessToken());
        assertTrue(server.hits("/yconnect/v2/token").get(1).text().contains("grant_type=refresh_token"));
    }

    @Test
    public void aRefreshTokenTheServerRefusesAsksForANewLoginAndKeepsTheStoredToken() throws Exception {
        login(null);
        String yid = manager.getLoginYid(context);
        OAuthToken stored = manager.loadAccessToken(context);
        TokenStorage.getInstance().saveAccessToken(context, yid,
                new OAuthToken(stored.getAccessToken(), stored.getExpiration(), "revoked"));

        try {
            manager.refreshAccessToken(context);
            fail("refresh with an unknown refresh token succeeded");
        } catch (RefreshTokenException e) {
            // The server's invalid_grant comes back as the exception's error and is marked as
            // needing a new login.
            assertEquals("invalid_grant", e.getError());
            assertTrue(e.needsReauthentication());
        }
        // The failed refresh leaves the stored access token as it was.
        assertEquals(stored.getAccessToken(), manager.getAccessToken(context));
    }

    @Test
    public void anIdTokenWithAnotherNonceIsRefusedBeforeTheCodeIsSpent() throws Exception {
        login("another-nonce");

        // A wrong nonce is caught before the code is exchanged: no token request is ever made and
        // the user is not logged in.
        assertFalse(YJLoginManager.isLoggedIn(context));
        assertTrue(server.hits("/yconnect/v2/token").isEmpty());
    }
}
