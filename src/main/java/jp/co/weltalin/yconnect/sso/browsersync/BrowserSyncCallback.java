/*
 * Receives the outcome of the background token request: a token on success, or a failure signal.
 */
package jp.co.weltalin.yconnect.sso.browsersync;

public interface BrowserSyncCallback {

    void onTokenReceived(String token);

    void onTokenFailure();
}
