/*
 * Callbacks for a logout: one for success, one for failure.
 */
package jp.co.weltalin.yconnect.sso.logout;

/**
 * ログアウト結果の通知先
 */
public interface YidLogoutListener {

    void onLogoutSuccess();

    void onLogoutFailure();
}
