/*
 * Runs FIDO registration and sign-in on the SDK's account management screens. FidoOnDevice,
 * installed as a Robolectric shadow, answers for the device authenticator, and AppRun's shared
 * server plays the passport. accountManagement signs in a user named for each test and opens the
 * screen. register taps the setting button, gives the authenticator a new key and waits for the
 * passport page's redirect to sign in again. until keeps following the app, because the SDK works
 * on threads of its own. The tests check the status text, the server's attestation or assertion
 * hits, and whether the access token changed.
 */
package jp.co.weltalin.yconnect.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.FidoOnDevice;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sdk.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * FIDO on the sign-in SDK's account management screen: registering this device's authenticator,
 * signing in with it, against the passport stand-in. The app itself opens no FIDO screen: the SDK's
 * account management is where a user registers the device and where its device list signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FidoOnDevice.class)
public class AccountManagementActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /**
     * A user signed in from the app (each test its own), whose next start has had the web pages'
     * cookies issued, on the account management screen once it has checked the device's FIDO status.
     */
    private static Activity accountManagement(String yid) throws IOException {
        AppRun.signedInHome(yid);
        AppRun.launch();
        AppRun.open(new Intent(AppRun.app(), AccountManagementActivity.class));
        return until(AccountManagementActivity.class);
    }

    /** Follows the app until this screen is on top (the SDK's calls run on threads of their own). */
    private static Activity until(Class<? extends Activity> screen) {
        // follow is called on every poll, so pending screen changes keep being carried out while
        // the test waits.
        AppRun.await(() -> screen.isInstance(AppRun.follow()));
        return AppRun.top();
    }

    private static String status(Activity screen) {
        // The status text reads 未設定 before registration and 設定済み after it, as the tests assert.
        return ((TextView) screen.findViewById(R.id.appsso_textview_setting_status)).getText().toString();
    }

    /** The passport's page goes on with the authorization in the screen's hidden WebView: its redirect signs in. */
    private static void signedInByThePassport() throws IOException {
        AppRun.await(() -> {
            // Waits until the hidden authorization WebView exists and has loaded a URL; only then
            // can the login step below complete the redirect.
            WebView page = AppRun.top().findViewById(R.id.appsso_webview_authorization);
            return page != null && shadowOf(page).getLastLoadedUrl() != null;
        });
        AppRun.signInOnLoginScreen(null);
    }

    /** The setting button: the device's authenticator makes a key, which the passport registers. */
    private static Activity register(Activity screen) throws Exception {
        screen.findViewById(R.id.appsso_button_setting).performClick();
        // The authenticator screen that follow reaches is answered with a freshly made key, as a
        // user approving it would.
        FidoOnDevice.answer(AppRun.follow(), FidoOnDevice.newKey());
        signedInByThePassport();
        return until(AccountManagementActivity.class);
    }

    @Test
    public void aUserRegistersThisDevicesAuthenticatorAndIsSignedInWithIt() throws Exception {
        Activity screen = accountManagement("fido_register");
        assertEquals("未設定", status(screen));
        // The token before registering, kept to show that registration's sign-in issued a new one.
        String before = YJLoginManager.getInstance().getAccessToken(AppRun.app());

        screen = register(screen);
        assertEquals("設定済み", status(screen));
        List<StandInServer.Hit> sent = AppRun.server().hits("/passport/v1/attestation/result");
        // The last attestation result is this test's, since the server is shared by all tests in
        // the class.
        String credential = sent.get(sent.size() - 1).text();
        // The credential must be posted as a public-key credential in JSON.
        assertTrue(credential, credential.contains("\"type\":\"public-key\""));
        // the passport's page finished the FIDO authorization: new tokens for the same user
        assertTrue(AppRun.signedIn());
        assertFalse(before.equals(YJLoginManager.getInstance().getAccessToken(AppRun.app())));
        assertEquals("fido_register", YJLoginManager.getInstance().getLoginYid(AppRun.app()));
    }

    @Test
    public void theDeviceListSignsInWithTheRegisteredKeyAndGoesOnToItsPage() throws Exception {
        // Registers first, because the device list signs in with the registered key.
        register(accountManagement("fido_sign")).findViewById(R.id.appsso_textview_device_list).performClick();
        // Assertion results so far; exactly one more must arrive.
        int results = AppRun.server().hits("/passport/v1/assertion/result").size();
        String before = YJLoginManager.getInstance().getAccessToken(AppRun.app());
        Activity list = AppRun.follow();
        assertTrue(AppRun.describe(list), list instanceof AccountManagementWebActivity);
        String done = "https://account.edit.weltalin.co.jp/manage_auth_device?tab=2";
        // the list's page asks to sign in with FIDO first
        WebView page = list.findViewById(R.id.appsso_webview);
        // The server's assertion URL with .done set to the page to return to; it is handed to the
        // WebView client as the page's own navigation would hand it.
        String signUrl = AppRun.server().url("/passport/v1/assertion?.done=" + Uri.encode(done));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signUrl);
        // The authenticator answers with a signature made with the registered key.
        FidoOnDevice.answer(AppRun.follow(), FidoOnDevice.signature());
        signedInByThePassport();
        assertEquals(results + 1, AppRun.server().hits("/passport/v1/assertion/result").size());
        // The same list activity comes back on top, not a new one.
        assertTrue(AppRun.describe(AppRun.top()), until(AccountManagementWebActivity.class) == list);
        // After the sign-in the list's WebView loads the .done page.
        assertEquals(done, shadowOf(page).getLastLoadedUrl());
        assertFalse(before.equals(YJLoginManager.getInstance().getAccessToken(AppRun.app())));
    }

    @Test
    public void cancellingAtTheAuthenticatorRegistersNothingAndSaysNothing() throws Exception {
        Activity screen = accountManagement("fido_cancel");
        int results = AppRun.server().hits("/passport/v1/attestation/result").size();
        screen.findViewById(R.id.appsso_button_setting).performClick();
        // The authenticator reports a cancel instead of a key.
        FidoOnDevice.answer(AppRun.follow(), FidoOnDevice.cancel());

        screen = until(AccountManagementActivity.class);
        assertEquals("未設定", status(screen));
        // no error dialog (the screen shows them under its class name)
        assertNull(((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("AccountManagementActivity"));
        // No attestation result was posted.
        assertEquals(results, AppRun.server().hits("/passport/v1/attestation/result").size());
        // The user stays signed in.
        assertTrue(AppRun.signedIn());
    }
}
