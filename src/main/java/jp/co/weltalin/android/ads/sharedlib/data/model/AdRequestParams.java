/*
 * Mutable holder for ad request values: callers set the app name, advertising ID and tracking
 * flag, while the platform is fixed to "Android" and has no setter.
 */
package jp.co.weltalin.android.ads.sharedlib.data.model;

public class AdRequestParams {

    private String appName = null;
    private String platform = "Android";
    private String advertisingId = null;
    /**
     * Boxed default of false; the setter accepts null, so readers may get null back.
     */
    private Boolean trackingEnabled = false;

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAppName(String appVer) {
        this.appName = appVer;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppName() {
        return appName;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public Boolean getTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(Boolean limitAdTracking) {
        this.trackingEnabled = limitAdTracking;
    }

}
