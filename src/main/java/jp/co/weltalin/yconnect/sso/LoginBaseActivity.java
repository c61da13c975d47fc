/*
 * Abstract base for the login activities. It owns the loading spinner, the tracking events and the
 * one way to close. onCreate sets the layout and creates the ProgressHandler, then optionally
 * shows the spinner and sends a login-action event for the subclass's getLoginType. The handler is
 * rebound in onResume, paused in onPause and unbound in onDestroy. Subclasses end through
 * finishLogin, which hides the spinner, optionally sends login-done, optionally toasts, flushes
 * cookies and finishes.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.ult.YConnectUlt;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.secret.TokenStorage;

public abstract class LoginBaseActivity extends FragmentActivity implements LoginCallback {
    private static final String logTag = LoginBaseActivity.class.getSimpleName();
    private ProgressHandler messageHandler;
    /**
     * Both flags are read only inside onCreate. disablePageTracking or disableLoadingIndicator
     * must therefore be called before this onCreate runs, or they have no effect.
     */
    private boolean pageTrackingEnabled = true;
    private boolean loadingIndicatorEnabled = true;

    /**
     * Does nothing when the manager turns toasts off. Otherwise it shows the alias from the stored
     * login ID token, or only logs a warning when no token can be loaded.
     */
    private void showLoginToast() {
        YJLoginManager loginManager = YJLoginManager.getInstance();
        if (!loginManager.isLoginToastEnabled()) {
            return;
        }

        Context context = getApplicationContext();
        IdToken idToken = TokenStorage.getInstance().loadLoginIdToken(context);
        if (idToken != null) {
            String alias = idToken.getAlias();
            AppLogger.debug(logTag, "Toast : " + alias + "でログインしました");
            Toast.makeText(getApplicationContext(), alias + "でログインしました", Toast.LENGTH_LONG).show();
        } else {
            AppLogger.warn(logTag, "failed to load idToken of the login YID");
        }
    }

    /**
     * Must run before any show or hide call, since those dereference messageHandler. onCreate
     * calls it first for that reason.
     */
    protected void initMessageHandler() {
        messageHandler = new ProgressHandler();
        messageHandler.setActivity(this);
    }

    protected String getLoadingMessage() {
        return "読み込み中...";
    }

    protected void showLoadingMessage() {
        // 1: ローディング表示
        messageHandler.sendMessage(messageHandler.obtainMessage(1, getLoadingMessage()));
    }

    protected void hideLoadingMessage() {
        // 2: ローディング非表示
        messageHandler.sendMessage(messageHandler.obtainMessage(2));
    }

    /**
     * pageName is forwarded only to the login-done event and may be null. Cookies are flushed
     * before finish() so the login cookies are persisted when the activity closes.
     */
    protected void finishLogin(boolean sendUlt, boolean showToast, String pageName) {
        // ProgressBarを非表示にします（黒い塊）
        hideLoadingMessage();
        if (sendUlt) {
            YConnectUlt.sendLoginDone(
                    YJLoginManager.getUltParameter(getApplicationContext()),
                    getLoginType(),
                    pageName
            );
        }
        if (showToast) {
            showLoginToast();
        }

        CookieUtil.flushCookies();

        finish();
    }

    /**
     * Shortcut with no page name: it passes null as pageName.
     */
    protected void finishLogin(boolean sendUlt, boolean showToast) {
        finishLogin(sendUlt, showToast, null);
    }

    protected abstract SSOLoginTypeDetail getLoginType();

    @Override
    public void onLoginStarted() {
        hideLoadingMessage();
    }

    @Override
    public void onSessionStarted() {
        showLoadingMessage();
    }

    @Override
    public void onLoginUrlReceived(String loginUrl) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appsso_webview_app_login);
        initMessageHandler();
        if (loadingIndicatorEnabled) {
            showLoadingMessage();
        }
        if (pageTrackingEnabled) {
            YConnectUlt.sendLoginAction(
                    YJLoginManager.getUltParameter(this),
                    getLoginType());
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity reference so the handler no longer holds on to a destroyed activity.
        // onResume sets it again on the next start.
        messageHandler.setActivity(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        messageHandler.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Rebinds before resuming, since onDestroy of an earlier instance may have cleared the
        // reference.
        messageHandler.setActivity(this);
        messageHandler.resume();
    }

    protected void disablePageTracking() {
        pageTrackingEnabled = false;
    }

    protected void disableLoadingIndicator() {
        loadingIndicatorEnabled = false;
    }

}
