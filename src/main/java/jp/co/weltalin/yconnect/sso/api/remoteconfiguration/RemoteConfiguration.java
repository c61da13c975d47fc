/*
 * Holds the token API timeout and retry settings. The no-argument constructor gives a 30000 ms
 * timeout, a 1000 ms delay, 2 retries and a 2.0 backoff multiplier, which
 * RemoteConfigurationRequest also uses as per-field fallbacks.
 */
package jp.co.weltalin.yconnect.sso.api.remoteconfiguration;

/**
 * トークンAPIのタイムアウトとリトライの設定 (取得できなければ既定値)
 */
public class RemoteConfiguration {

    private final int timeoutMillis;
    private final RemoteConfigurationSettings retrySettings;

    public RemoteConfiguration() {
        this(30000, new RemoteConfigurationSettings(1000, 2, 2.0));
    }

    public RemoteConfiguration(int timeoutMillis, RemoteConfigurationSettings retrySettings) {
        this.timeoutMillis = timeoutMillis;
        this.retrySettings = retrySettings;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public RemoteConfigurationSettings getRetrySettings() {
        return retrySettings;
    }
}
