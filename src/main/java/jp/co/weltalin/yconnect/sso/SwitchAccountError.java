/*
 * Each constant carries the snake_case error code string for an account switch failure, such as
 * need_relogin.
 */
package jp.co.weltalin.yconnect.sso;

/**
 * アカウント切り替えの失敗理由
 */
public enum SwitchAccountError {
    NEED_RELOGIN_ERROR("need_relogin"),
    NETWORK_ERROR("network_error"),
    SYSTEM_SERVER_ERROR("system_server_error");

    public final String value;

    SwitchAccountError(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
