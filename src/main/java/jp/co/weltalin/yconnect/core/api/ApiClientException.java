/*
 * Carries a failed API call's error code and description as an IOException, so code that already
 * handles I/O failures catches it too. The message joins both, e.g. "invalid_token: expired".
 */
package jp.co.weltalin.yconnect.core.api;

import java.io.IOException;

/**
 * API呼び出しの失敗
 */
public class ApiClientException extends IOException {

    private static final long serialVersionUID = 1L;

    private final String error;
    private final String errorDescription;

    public ApiClientException(final String error, final String errorDescription) {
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
