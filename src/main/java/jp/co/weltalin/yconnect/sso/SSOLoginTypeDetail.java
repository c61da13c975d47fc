/*
 * Each constant carries the lowercase snake_case string used as login_type_detail; for example,
 * FIDO gives fido. FidoSignActivity passes FIDO when it starts a LoginFlow.
 */
package jp.co.weltalin.yconnect.sso;

/**
 * ログイン種別 (認可リクエストの login_type_detail)
 */
public enum SSOLoginTypeDetail {
    BROWSER_LOGIN_SYNC("browser_login_sync"),
    CHROME_ZERO_TAP_LOGIN("chrome_zero_tap_login"),
    DEEP_LINK_LOGIN("deep_link_login"),
    FIDO("fido"),
    LOGIN_ANOTHER_ACCOUNT("login_another_account"),
    PROMOTION_LOGIN("promotion_login"),
    REFRESH_TOKEN_LOGIN("refresh_token_login"),
    REQUEST_LOGIN("request_login"),
    SWITCH_ACCOUNT("switch_account"),
    UPDATE_ZERO_TAP_LOGIN("update_zero_tap_login"),
    YCONNECT_LOGIN("yconnect_login"),
    ZERO_TAP_LOGIN("zero_tap_login");

    /**
     * Public and final, so value and getValue give the same string.
     */
    public final String value;

    SSOLoginTypeDetail(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
