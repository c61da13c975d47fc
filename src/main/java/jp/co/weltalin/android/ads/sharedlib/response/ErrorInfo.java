package jp.co.weltalin.android.ads.sharedlib.response;

/**
 * Fields never change after construction. Only toString exposes them.
 */
public class ErrorInfo {
    /**
     * ad sdk error code number
     */
    private int code = -1;
    /**
     * ad sdk error message
     */
    private String message = null;

    /**
     * constructor
     *
     * @param code    error code number
     * @param message error message
     */
    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * A null message prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "YJAdSdkErrorInfo{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                '}';
    }
}
