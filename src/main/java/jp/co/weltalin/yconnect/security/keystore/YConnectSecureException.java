/*
 * An unchecked wrapper for KeyStore failures, so callers need not declare it; the original
 * exception stays as the cause.
 */
package jp.co.weltalin.yconnect.security.keystore;

/**
 * KeyStoreでの暗号化・復号の失敗
 */
public class YConnectSecureException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public YConnectSecureException(String message, Throwable cause) {
        super(message, cause);
    }
}
