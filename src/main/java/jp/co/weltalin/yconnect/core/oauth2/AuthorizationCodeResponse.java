/*
 * Reads the authorization code, ID token and service URL from a redirect that the parent
 * constructor has already parsed and checked for errors and a matching state. Construction fails
 * with the same AuthorizationException cases as the parent. code and id_token are mandatory, so
 * their getters throw when absent, while service_url is optional and comes back as null.
 */
package jp.co.weltalin.yconnect.core.oauth2;

import android.net.Uri;

import jp.co.weltalin.yconnect.signature.AppLogger;

/**
 * 認可コード方式における認可レスポンスを表すクラス。
 *
 */
public class AuthorizationCodeResponse extends AuthorizationResponse {

    // ===========================================================================================
    // Constant
    // ===========================================================================================

    private static final String TAG = "e";

    // ===========================================================================================
    // Constructor
    // ===========================================================================================

    public AuthorizationCodeResponse(
            final Uri responseUri,
            final String redirectUri,
            final String expectedState
    ) throws AuthorizationException {
        super(responseUri, redirectUri, expectedState);
    }

    // ===========================================================================================
    // Method
    // ===========================================================================================

    /**
     * authorization code を取得します。
     *
     * @return authorizationCode
     * @throws AuthorizationException パラメーター不正
     */
    public String getCode() throws AuthorizationException {
        // params holds both query and fragment parameters, with fragment values overriding the
        // query; a bare "code=" gives "", which is returned rather than rejected.
        final String code = params.get("code");
        if (code == null) {
            AppLogger.error(TAG, "No authorization code parameter.");
            throw new AuthorizationException("No authorization code parameter.", "");
        }
        return code;
    }

    /**
     * id_token を取得します。
     *
     * @return id_token
     * @throws AuthorizationException パラメーター不正
     */
    public String getIdToken() throws AuthorizationException {
        final String idToken = params.get("id_token");
        if (idToken == null) {
            AppLogger.error(TAG, "Not found id_token parameters.");
            throw new AuthorizationException("Not found id_token parameters.", "");
        }
        return idToken;
    }

    /**
     * service_url を取得します。
     *
     * @return service_url
     */
    public String getServiceUrl() {
        // Returns null when the parameter is absent, with no exception.
        return params.get("service_url");
    }

}
