/*
 * Process-wide settings object, created eagerly. It holds one flag, false by default, that
 * getCustomTabsPackage and setCustomTabsPackage read and write.
 */
package jp.co.weltalin.yconnect;

/**
 * SDKの動作設定
 */
public class SdkConfig {

    private static final SdkConfig instance = new SdkConfig();

    private boolean customTabsPackage = false;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    /** trueならChromeのバージョンを確かめずにCustomTabsを使う */
    public boolean getCustomTabsPackage() {
        return customTabsPackage;
    }

    public void setCustomTabsPackage(boolean customTabsPackage) {
        this.customTabsPackage = customTabsPackage;
    }
}
