/*
 * Unchecked, so Rx chains and callers can throw it without declaring it; catching this type covers
 * every subclass.
 */
package jp.co.weltalin.android.ychiebukuro.network.exception;

/**
 * A failed answer post, made with the answer id, the access token and the answer text. Its
 * subclasses tell why it failed.
 */
public class PostAnswerException extends RuntimeException {

    public PostAnswerException(long aid, String accessToken, String answer) {
    }
}
