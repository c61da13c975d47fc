/*
 * An immutable holder for the three values taken from an authorization response. Any of them may
 * be null, since the constructor does not check them.
 */
package jp.co.weltalin.yconnect.sso.api.authorization;

/**
 * 認可レスポンスの code, id_token, service_url
 */
public class AuthorizationResult {

    private final String code;
    private final String idToken;
    private final String serviceUrl;

    public AuthorizationResult(String code, String idToken, String serviceUrl) {
        this.code = code;
        this.idToken = idToken;
        this.serviceUrl = serviceUrl;
    }

    public String getCode() {
        return code;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
