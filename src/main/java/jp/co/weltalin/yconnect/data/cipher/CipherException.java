/*
 * Unchecked wrapper that carries a cipher failure as its cause, so callers need not declare it.
 */
package jp.co.weltalin.yconnect.data.cipher;

/**
 * AES暗号処理の失敗
 */
public class CipherException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CipherException(Throwable cause) {
        super(cause);
    }
}
