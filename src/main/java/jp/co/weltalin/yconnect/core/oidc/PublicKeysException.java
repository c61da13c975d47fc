/*
 * Reports that public keys could not be read. It keeps the error code and description apart and
 * joins them as "error: description" for the exception message.
 */
package jp.co.weltalin.yconnect.core.oidc;

/**
 * 公開鍵を読めない
 */
public class PublicKeysException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String error;
    private final String errorDescription;

    public PublicKeysException(final String error, final String errorDescription) {
        super(error + ": " + errorDescription);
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
