package jp.co.weltalin.android.ychiebukuro.network;

import android.app.Activity;
import android.app.Application;

import android.text.TextUtils;

import io.reactivex.subjects.PublishSubject;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.IssueCookieActivity;
import jp.co.weltalin.yconnect.sso.LoginEventAdapter;
import jp.co.weltalin.yconnect.sso.LoginEventListener;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

/**
 * The app's sign-in at start over the login SDK (YJLoginManager). The launcher subscribes to
 * {@link #loginSubject} and then calls {@link #startLogin}: a signed-in user gets the event at once;
 * otherwise the SDK's silent (zero-tap) sign-in is tried, which uses a sign-in shared by another
 * app of the same maker, and the event follows when that attempt ends, whether it signed the user
 * in or not. The event carries whether the user is signed in.
 * <p>
 * This is not common.util.LoginStateUtils, which decides when to show the login promotion.
 */
public class LoginHelper {

    /**
     * Request code of the silent sign-in; no screen acts on its result, the listener does.
     */
    private static final int REQUEST_CODE_ZERO_TAP_LOGIN = 10001;

    public static final PublishSubject<Boolean> loginSubject = PublishSubject.create();

    /**
     * The SDK notifies a finished login through SSOLoginEventNotifier: notifyLoginSuccess reaches
     * onLoginTypeSelected, notifyLoginFailure reaches onLoginDetailReady.
     */
    private static final LoginEventListener LOGIN_EVENT_LISTENER = new LoginEventAdapter() {
        @Override
        public void onLoginTypeSelected(SSOLoginTypeDetail loginType) {
            if (loginType == SSOLoginTypeDetail.ZERO_TAP_LOGIN) {
                loginSubject.onNext(true);
            }
        }

        @Override
        public void onLoginDetailReady(SSOLoginTypeDetail loginType) {
            if (loginType == SSOLoginTypeDetail.ZERO_TAP_LOGIN) {
                loginSubject.onNext(false);
            }
        }
    };

    /**
     * Registers the app's listener with the login SDK and gives it the app's redirect scheme (the
     * setting that the manifest's redirect filter reads; the SDK's own setting, when given, stays);
     * the application makes one at its start.
     */
    public LoginHelper(Application application) {
        YJLoginManager manager = YJLoginManager.getInstance();
        if (TextUtils.isEmpty(manager.getCustomUriScheme())) {
            manager.setCustomUriScheme(application.getString(R.string.yconnect_custom_uri_scheme));
        }
        manager.setLoginEventListener(LOGIN_EVENT_LISTENER);
    }

    public static void startLogin(Activity activity) {
        YJLoginManager manager = YJLoginManager.getInstance();
        // A screen (the web view) may have put its own listener in the SDK's one place since.
        manager.setLoginEventListener(LOGIN_EVENT_LISTENER);
        if (YJLoginManager.isLoggedIn(activity)) {
            loginSubject.onNext(true);
            return;
        }
        manager.startZeroTapLoginActivity(activity, REQUEST_CODE_ZERO_TAP_LOGIN);
    }

    /**
     * Gives a signed-in user the login cookies of the web pages, once: the SDK's cookie screen
     * issues them from the native sign-in when they are missing and does nothing when they are
     * there. The preference records that this was done.
     */
    public static void issueCookieIfNeeded(Activity activity, AppPreferences preferences) {
        if (preferences.issuedCookieForUpdatingOS().read()) {
            return;
        }
        if (!YJLoginManager.isLoggedIn(activity)) {
            return;
        }
        preferences.issuedCookieForUpdatingOS().set(true);
        if (!YJLoginManager.hasYtCookie(activity)) {
            activity.startActivity(IssueCookieActivity.Companion.createIntent(activity));
        }
    }
}
