/*
 * A checked exception holding a login error code and its description.
 */
package jp.co.weltalin.yconnect.sso;

/**
 * ログインの失敗 (error と error_description)
 */
public class YJLoginException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String error;
    private final String errorDescription;

    public YJLoginException(String error, String errorDescription) {
        // The description also serves as getMessage, so getMessage returns null when no
        // description was given.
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
}
