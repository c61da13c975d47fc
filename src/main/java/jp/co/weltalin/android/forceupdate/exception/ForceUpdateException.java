/*
 * The library's single checked exception. Its constructor is private, so every instance comes from
 * the static factories, and each factory picks an error code and builds the message. The message
 * and cause are kept in this class's own fields and returned by the overridden getMessage and
 * getCause.
 */
package jp.co.weltalin.android.forceupdate.exception;

/**
 * このライブラリのエラーを表す例外
 */
public class ForceUpdateException extends Exception {
    /**
     * エラーコード
     */
    enum Code {
        NO_MATCH,
        APP_CONFIG,
        NETWORK,
        FORMAT,
        UNKNOWN,
    }

    private final String message;
    private final Throwable cause;

    private ForceUpdateException(Code code, String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public static ForceUpdateException ofAppConfig (String message, Throwable cause) {
        return new ForceUpdateException(Code.APP_CONFIG, message, cause);
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * statusCode is the HTTP status, or 0 when HttpDataSource failed before getting a response.
     */
    public static ForceUpdateException ofNetwork(int statusCode, Throwable cause) {
        return new ForceUpdateException(
                Code.NETWORK,
                "通信に失敗しました HTTP status: " + statusCode,
                cause);
    }

    /**
     * The message is the target, a fixed phrase, then the raw data, so the whole bad input appears
     * in the message.
     */
    public static ForceUpdateException ofFormat(String target, String concreteData, Throwable cause) {
        return new ForceUpdateException(
                Code.FORMAT,
                target + "の値が不正です:" + concreteData,
                cause);
    }

    /**
     * Carries no cause, since there is no underlying failure.
     */
    public static ForceUpdateException noMatch() {
        return new ForceUpdateException(
                Code.NO_MATCH,
                "該当するアップデートはありません",
                null);
    }

    public static ForceUpdateException unknown(Throwable cause) {
        return new ForceUpdateException(
                Code.UNKNOWN,
                "原因不明のエラーが発生しました",
                cause);
    }
}
