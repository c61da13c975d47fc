/*
 * A two-method callback interface with no default bodies, so implementers must handle both success
 * and failure.
 */
package jp.co.weltalin.yconnect.sso.browsersync;

/**
 * ブラウザ同期の結果の通知先 (YJLoginManagerに登録する)
 */
public interface BrowserSyncListener {

    void onBrowserSyncSuccess();

    /**
     * @param isCancel ユーザーが取り消した場合true
     */
    void onBrowserSyncFailure(boolean isCancel);
}
