package jp.co.weltalin.yconnect.sso;

/**
 * Implemented by login activities. LoginFlow calls exactly one of finished, URL received or error
 * per flow.
 */
public interface LoginCallback {

    /**
     * ログイン画面の表示が開始されました。
     */
    void onLoginStarted();

    /**
     * ログインが完了しました。
     */
    void onLoginFinished();

    /**
     * ログインURLが通知されました。
     *
     * @param loginUrl ログインURL
     */
    void onLoginUrlReceived(String loginUrl);

    /**
     * ログイン時にセッション開始を通知します。
     */
    void onSessionStarted();

    /**
     * ログイン時にエラーが発生しました。
     *
     * @param e ログインエラー
     */
    void onLoginError(YJLoginException e);
}
