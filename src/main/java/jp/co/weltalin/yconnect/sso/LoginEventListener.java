/*
 * Declares the events a login reports to the host app: cancellation, analytics click, view and
 * page-view data (the Ult methods), cookie-issue and account-switch errors, the chosen or detailed
 * login type, authorization, loading state, URL interception, page load, retry, network errors,
 * cookie sync, browser opening, session expiry and completion. In this document,
 * ShowPromotionViewActivity sends onUltPageView and onUltClick to the listener held by
 * YJLoginManager, and only when one is set.
 */
package jp.co.weltalin.yconnect.sso;

import java.util.EventListener;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.yconnect.core.ult.UltEvent;

/**
 * Extends the java.util.EventListener marker interface. LoginEventAdapter gives an empty body for
 * every method declared here.
 */
public interface LoginEventListener extends EventListener {

    /**
     * ログインがキャンセルされました。
     */
    void onLoginCancel();

    /**
     * クリック情報を送信します。
     */
    void onUltClick(String area, String xpath, String resultData);

    /**
     * ビュー情報を送信します。
     */
    void onUltView(String area, Map<String, String> resultData);

    /**
     * ページ情報を送信します。
     */
    void onUltPageView(Map<String, String> pageParams, List<UltEvent> ultEvent);

    /**
     * Cookie発行でエラーが起きました。
     */
    void onIssueCookieError(IssueCookieError error);

    /**
     * ユーザがログイン種別を選択しました。
     */
    void onLoginTypeSelected(SSOLoginTypeDetail loginType);

    /**
     * ID連携エンドポイントに接続します。
     */
    void onAuthorizationRequired(SSOLoginTypeDetail loginType, String stma);

    /**
     * アカウント切り替えエラーが起きました。
     */
    void onSwitchAccountError(SwitchAccountError error);

    /**
     * プログレス表示・非表示の変更を通知します。
     */
    void onLoadingChanged(boolean isLoading);

    /**
     * ID連携エンドポイントへのアクセスを制止するかを決めます。
     */
    boolean shouldOverrideUrl(String url, boolean manualDetect);

    /**
     * ログインが完了しました。
     */
    void onFinish();

    /**
     * ログイン種別の詳細を決定しました。
     */
    void onLoginDetailReady(SSOLoginTypeDetail ssoLoginTypeDetail);

    /**
     * ページの読み込みが完了しました。
     */
    void onPageLoaded();

    /**
     * エラーからリトライします。
     */
    void onRetry();

    /**
     * ネットワークエラーが起きました。
     */
    void onNetworkError();

    /**
     * クッキーの同期に成功しました。
     */
    void onCookieSyncDone();

    /**
     * ブラウザを開きました。
     */
    void onBrowserOpened();

    /**
     * セッションが切れました。
     */
    void onSessionExpired();
}
