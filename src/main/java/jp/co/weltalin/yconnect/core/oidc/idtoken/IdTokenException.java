/*
 * Reports an ID token that could not be read or verified. Only the error code becomes the
 * exception message, so the description is reachable only through getErrorDescription.
 */
package jp.co.weltalin.yconnect.core.oidc.idtoken;

/**
 * IDトークンを読めない、または検証できない
 */
public class IdTokenException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String error;
    private final String errorDescription;

    public IdTokenException(final String error, final String errorDescription) {
        super(error);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
