package jp.co.weltalin.android.ychiebukuro.network.exception;

/**
 * A failed answer post, with what is needed to send it again: the answer id, the access token and
 * the answer text. Its subclasses tell why it failed.
 */
public class PostAnswerException extends RuntimeException {

    private final long aid;
    private final String accessToken;
    private final String answer;

    public PostAnswerException(long aid, String accessToken, String answer) {
        this.aid = aid;
        this.accessToken = accessToken;
        this.answer = answer;
    }

    public long getAid() {
        return aid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAnswer() {
        return answer;
    }
}
