/*
 * Builds parameter maps for page and event measurement, and reports login start and completion
 * through the login event notifier held by YJLoginManager. The login type is mapped to an id_act
 * label. Types without a label still trigger the notifier callbacks but send no event. Both send
 * methods return without doing anything when no notifier is registered.
 */
package jp.co.weltalin.yconnect.core.ult;

import java.util.HashMap;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.SSOLoginEventNotifier;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

/**
 * YApp-Ultを活用するための共通実装
 */
public class YConnectUlt {
    /**
     * 共通パラメータを構築
     */
    public static HashMap<String, String> buildPageParams(String pageType, boolean isLogined) {
        // The double-brace form creates an anonymous HashMap subclass holding the three fixed
        // entries; pagetype and status are added afterwards.
        HashMap<String, String> map = new HashMap<String, String>() {{
            put("service", "yconnect_sdk");
            put("sdk_ver", "6.5.8");
            put("enc", "utf-8");
        }};
        map.put("pagetype", pageType);
        if (isLogined) {
            map.put("status", "login");
        } else {
            map.put("status", "logout");
        }
        return map;
    }

    /**
     * イベントログ用パラメータを構築
     */
    public static HashMap<String, String> buildEventParams(String pageType, boolean isLogined, String idAct, String idDone) {
        // Starts from the page map, so an event map holds all the page keys plus id_act and
        // id_done.
        HashMap<String, String> map = buildPageParams(pageType, isLogined);
        map.put("id_act", idAct);
        map.put("id_done", idDone);
        return map;
    }

    /**
     * ログインアクションのULT送信
     */
    public static void sendLoginAction(boolean isTokenAvailable, SSOLoginTypeDetail whichTypeLogin){
        SSOLoginEventNotifier notifier = YJLoginManager.getInstance().getLoginEventNotifier();
        if (notifier == null) {
            return;
        }
        String idACt = null;
        // CHROME_ZERO_TAP_LOGIN has no case here, so starting that login sends no event.
        // whichTypeLogin must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch (whichTypeLogin) {
            case ZERO_TAP_LOGIN:
                idACt = "login_zerotap";
                break;
            case PROMOTION_LOGIN:
                idACt = "login_promo";
                break;
            case DEEP_LINK_LOGIN:
                idACt = "login_deeplink";
                break;
            case REQUEST_LOGIN:
            case LOGIN_ANOTHER_ACCOUNT:
                idACt = "login_onetap";
                break;
        }
        // The start is reported before any event is sent, and even when no label matched.
        notifier.notifyLoginStarted();
        if (idACt != null) {
            notifier.sendUltEvent("login_action", buildEventParams("confirmation", isTokenAvailable, idACt, "new"));
        }
    }

    /**
     * ログイン完了のULT送信
     */
    public static void sendLoginDone(boolean isTokenAvailable, SSOLoginTypeDetail whichTypeLogin, String existedRefreshToken){
        SSOLoginEventNotifier notifier = YJLoginManager.getInstance().getLoginEventNotifier();
        if (notifier == null) {
            return;
        }
        String id_Act = null;
        switch (whichTypeLogin) {
            case ZERO_TAP_LOGIN:
            case CHROME_ZERO_TAP_LOGIN:
                id_Act = "login_zerotap";
                break;
            case PROMOTION_LOGIN:
                id_Act = "login_promo";
                break;
            case DEEP_LINK_LOGIN:
                id_Act = "login_deeplink";
                break;
            case REQUEST_LOGIN:
            case LOGIN_ANOTHER_ACCOUNT:
                id_Act = "login_onetap";
                break;
        }
        if (id_Act != null) {
            // isTokenAvailable sets both the status (login or logout) and id_done ("success" or
            // "faild").
            notifier.sendUltEvent("login_done", buildEventParams("completion", isTokenAvailable, id_Act, isTokenAvailable ? "success" : "faild"));
        }
        if (isTokenAvailable) {
            // A non-null existing refresh token sends the success to the WebView callback along
            // with that token.
            if (existedRefreshToken == null) {
                notifier.notifyLoginSuccess(whichTypeLogin);
            } else {
                notifier.notifyLoginSuccessForWebView(whichTypeLogin, existedRefreshToken);
            }
        } else {
            notifier.notifyLoginFailure(whichTypeLogin);
        }
    }
}
