/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package jp.co.weltalin.yconnect.sso.browsersync;

/**
 * ブラウザ同期用トークンを取得できない
 */
public class BsTokenClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public BsTokenClientException(String message) {
        super(message);
    }
}
