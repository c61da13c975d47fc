/*
 * Holds two on/off switches for automatic logging, app launch and screen view; both stay on until
 * a setter turns them off.
 */
package jp.co.weltalin.android.yas.yaplugin;

/**
 * トラッキングIDごとの自動ログ送信設定（起動ログ・スクリーンビュー）。
 */
class AutoLoggingConfig {
    private boolean appLaunch = true;
    private boolean screenView = true;

    boolean isAppLaunch() {
        return appLaunch;
    }

    void setAppLaunch(boolean appLaunch) {
        this.appLaunch = appLaunch;
    }

    boolean isScreenView() {
        return screenView;
    }

    void setScreenView(boolean screenView) {
        this.screenView = screenView;
    }

    @Override
    public String toString() {
        return "AutoLoggingConfig{appLaunch=" + appLaunch + ", screenView=" + screenView + '}';
    }
}
