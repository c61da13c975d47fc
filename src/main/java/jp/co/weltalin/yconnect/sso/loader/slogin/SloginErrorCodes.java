/*
 * Turns an slogin error code into an error and a description for the log; a null or non-numeric
 * code counts as server_error.
 */
package jp.co.weltalin.yconnect.sso.loader.slogin;

/**
 * sloginのエラーリダイレクトが返すコード (code) をログ用のerrorとerror_descriptionにする。
 * 11000未満はIDトークン側の問題 (共有データを消す)、それ以上はサーバー側の問題。
 */
public final class SloginErrorCodes {

    private SloginErrorCodes() {
    }

    public static String getError(String code) {
        if (code == null) {
            return "server_error";
        }
        try {
            // The cut is strict: 10999 gives invalid_token, 11000 gives server_error, and negative
            // numbers give invalid_token.
            return Integer.parseInt(code) < 11000 ? "invalid_token" : "server_error";
        } catch (NumberFormatException e) {
            return "server_error";
        }
    }

    public static String getErrorDescription(String code) {
        return "slogin failed. code=" + code;
    }
}
