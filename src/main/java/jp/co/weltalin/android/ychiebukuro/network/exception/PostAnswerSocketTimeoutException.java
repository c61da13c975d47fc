/*
 * Passes aid, accessToken and answer unchanged to PostAnswerException and adds nothing of its own
 * but its type.
 */
package jp.co.weltalin.android.ychiebukuro.network.exception;

public class PostAnswerSocketTimeoutException extends PostAnswerException {

    public PostAnswerSocketTimeoutException(long aid, String accessToken, String answer) {
        super(aid, accessToken, answer);
    }

}
