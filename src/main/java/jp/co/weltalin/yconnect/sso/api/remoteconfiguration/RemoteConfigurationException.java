/*
 * A checked exception carrying only a message, with no cause, for a failed remote configuration
 * fetch.
 */
package jp.co.weltalin.yconnect.sso.api.remoteconfiguration;

/**
 * リモート設定を取得できない
 */
public class RemoteConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemoteConfigurationException(String message) {
        super(message);
    }
}
