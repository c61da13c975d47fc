/*
 * Lists the reasons cookie issuing can fail, each with an English message. The constant names show
 * which input or step went wrong, from the client ID and URI scheme to the login state, the
 * network and the server.
 */
package jp.co.weltalin.yconnect.sso;

/**
 * Cookie発行の失敗理由
 */
public enum IssueCookieError {
    INVALID_CLIENT_ID_ERROR("Client ID is not set."),
    INVALID_CUSTOM_URI_SCHEME_ERROR("Custom URI scheme is not set."),
    INVALID_IDTOKEN_ERROR("ID token is not found."),
    INVALID_SNONCE_ERROR("snonce is not found."),
    INVALID_YID_ERROR("YID is not found."),
    NATIVE_LOGGED_OUT_ERROR("Not logged in."),
    NEED_RELOGIN_ERROR("Login again."),
    NETWORK_ERROR("Network error has occurred."),
    SYSTEM_SERVER_ERROR("Server error has occurred.");

    public final String message;

    IssueCookieError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
