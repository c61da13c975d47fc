/*
 * Holds the error code and description from an authorization response. The exception message is
 * the description, while getErrorMessage returns the code, which is the same value as getError.
 */
package jp.co.weltalin.yconnect.core.oauth2;

/**
 * 認可レスポンスのエラー
 */
public class AuthorizationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String error;
    private final String errorDescription;

    public AuthorizationException(final String error, final String errorDescription) {
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorMessage() {
        return error;
    }
}
