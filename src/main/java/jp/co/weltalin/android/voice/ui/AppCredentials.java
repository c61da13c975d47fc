/*
 * Immutable pair of two strings fixed at construction; neither is checked, so either may be null
 * or empty.
 */
package jp.co.weltalin.android.voice.ui;

/**
 * The app id and shared key handed to the recognizer.
 */
public class AppCredentials {
    private final String appId;
    private final String appKey;

    public AppCredentials(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
