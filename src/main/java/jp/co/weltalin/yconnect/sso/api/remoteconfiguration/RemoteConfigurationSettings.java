/*
 * An immutable triple of retry values held by RemoteConfiguration. The constructor accepts any
 * numbers without range checks, so zero or negative values pass through.
 */
package jp.co.weltalin.yconnect.sso.api.remoteconfiguration;

/**
 * リトライ設定
 */
public class RemoteConfigurationSettings {

    private final int delayMillis;
    private final int maxRetries;
    private final double backoffMultiplier;

    public RemoteConfigurationSettings(int delayMillis, int maxRetries, double backoffMultiplier) {
        this.delayMillis = delayMillis;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public double getBackoffMultiplier() {
        return backoffMultiplier;
    }
}
