package jp.co.weltalin.yconnect.sso.api.authorization;

import java.util.EventListener;

/**
 * 認可リクエストを処理する中間層のリスナーです。
 */
public interface AuthorizationListener extends EventListener {

    /**
     * 認可画面から認可レスポンスを受け取った際のコールバックメソッドです。
     *
     * <p>認可に必要なレスポンスをお渡しします。
     *
     * <p>このコールバックメソッドの呼び出しは、アプリが認可コードを取得できたことを示します。
     *
     * @param authorizationResult 認可レスポンス
     */
    void onSuccess(AuthorizationResult authorizationResult);

    /**
     * 認可に失敗した際のコールバックメソッドです。
     *
     * <p>このコールバックメソッドの呼び出しは、アプリが認可コードを取得できなかったことを示します。
     *
     * @param errorMessage エラーメッセージ
     */
    void onError(String errorMessage);
}
