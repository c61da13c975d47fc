/*
 * An IOException that carries an OAuth error string, its description and an optional error code;
 * the exception message is the description. needsReauthentication combines three private checks to
 * decide whether the user has to sign in again in the browser. The string fields start as "" and
 * every comparison puts the literal first, so null values cannot cause a NullPointerException.
 */
package jp.co.weltalin.yconnect.core.oauth2;

import java.io.IOException;

/**
 * リフレッシュトークンの取得に失敗したことを表す例外クラス。
 *
 */
public class RefreshTokenException extends IOException {
    private static final long serialVersionUID = 1L;
    private String error = "";
    private String errorDescription = "";
    private String errorCode = "";

    /**
     * RefreshTokenExceptionを構築します。
     *
     * @param error エラーコード
     * @param errorDescription エラー説明
     */
    public RefreshTokenException(final String error, final String errorDescription) {
        // errorCode stays "", so only the error string can mark an invalid grant.
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    /**
     * RefreshTokenExceptionを構築します。
     *
     * @param error エラーコード
     * @param errorDescription エラー説明
     * @param errorCode エラーコード番号
     */
    public RefreshTokenException(final String error, final String errorDescription, final String errorCode) {
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
        this.errorCode = errorCode;
    }

    /**
     * 認証エラーであるか判定します。
     *
     * @return true: 認証エラーである
     */
    private boolean isAuthenticationError() {
        return "authentication_error".equals(error);
    }

    /**
     * 有効期限切れのIDトークンであるか判定します。
     *
     * @return true: 有効期限切れ
     */
    private boolean isExpiredIdToken() {
        return "expired_idToken".equals(error);
    }

    /**
     * 認証コードエラーであるか判定します。
     *
     * @return true: 認証コードエラーである
     */
    private boolean isInvalidGrant() {
        if ("invalid_grant".equals(error)) {
            return true;
        }
        // An errorCode of exactly "104" counts as an invalid grant even when the error string is
        // something else.
        if ("104".equals(errorCode)) {
            return true;
        }
        return false;
    }

    /**
     * エラーコードを取得します。
     *
     * @return エラーコード
     */
    public String getError() {
        return error;
    }

    /**
     * エラーメッセージを取得します。
     *
     * @return エラーメッセージ
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * エラーの処理として、ブラウザ認証が必要かどうかを判定します。
     *
     * @return true: ブラウザでの再認証が必要
     */
    public boolean needsReauthentication() {
        // e.g. error "invalid_grant" or "expired_idToken" gives true, while "network_error" or
        // "system_error" gives false.
        return isInvalidGrant() || isExpiredIdToken() || isAuthenticationError();
    }

    @Override
    public String toString() {
        // Replaces the default Throwable text, e.g. "error: invalid_grant error_description: x
        // (RefreshTokenException) error_code: " when no code was given.
        return "error: " + error
               + " error_description: " + errorDescription
               + " (" + RefreshTokenException.class.getSimpleName() + ")"
               + " error_code: " + errorCode;
    }
}
