package jp.co.weltalin.approach;

import java.util.Properties;

/**
 * Defaults point at production; Properties can override only the mode, the host and the applinks
 * domains.
 */
public final class ApproachConfig {
    private String scheme = "https://";
    private String prodHost = "approach.example";
    private String stgHost = "stg-approach.example";
    private String devHost = "approach.example";
    private String modeProd = "PROD";
    private String modeTest = "TEST";
    private String modeDev = "DEV";

    private String schemeOverride = null;
    private String hostOverride = null;
    private String modeOverride = null;

    private String applinksDomains = null;


    /**
     * Initialize ApproachConfig with parameters from properties.
     *
     * @param config config properties.
     */
    public ApproachConfig(Properties config) {
        // With no properties, modeOverride stays null and getMode falls back to "PROD".
        if (config == null) {
            return;
        }

        // Override configs with developer's setting
        setMode(config.getProperty("CONFIG_KEY_MODE"));
        setAppId(config.getProperty("CONFIG_KEY_APPID"));
        setLogging(config.getProperty("CONFIG_KEY_LOGGING"));
        setApiHost(config.getProperty("CONFIG_KEY_API_HOST"));
        // When present, CONFIG_KEY_API_HOST replaces the host in every mode.
        setApiHostOverride(config.getProperty("CONFIG_KEY_API_HOST"));
        setDefaultReferer(config.getProperty("CONFIG_KEY_DEFAULT_REFERER"));
        setApplinksDomains(config.getProperty("CONFIG_KEY_APPLINKS_DOMAINS"));
    }

    /**
     * Set execution mode of approach library
     *
     * @param mode mode of approach library. one of the "PROD", "TEST", "DEV" is specified
     */
    private void setMode(String mode) {
        if (mode == null) {
            this.modeOverride = this.modeProd;
        } else {
            // Matching is case-sensitive; unknown values such as "prod" are ignored, and getMode
            // then returns "PROD".
            if (mode.equals(this.modeProd) ||
                    mode.equals(this.modeTest) ||
                    mode.equals(this.modeDev)) {
                this.modeOverride = mode;
            }
        }
    }

    /**
     * Set override Approach API host name
     *
     * @param approachApiHost Approach API host name to use
     */
    private void setApiHostOverride(String approachApiHost) {
        if (approachApiHost != null) {
            this.hostOverride = approachApiHost;
        }
    }

    public void setApplinksDomains(String domains) {
        this.applinksDomains = domains;
    }

    /**
     * Get execution mode of approach library
     *
     * @return mode of approach library
     */
    public String getMode() {
        if (this.modeOverride != null) {
            return this.modeOverride;
        }
        return this.modeProd;
    }

    /**
     * Resolution order: host override first, then mode — "TEST" gives stgHost, "DEV" gives
     * devHost, anything else prodHost.
     */
    public String getHost() {
        if (this.hostOverride != null) {
            return this.hostOverride;
        }
        if (this.getMode().equals(modeTest)) {
            return stgHost;
        } else if (this.getMode().equals(modeDev)) {
            return devHost;
        } else {
            return prodHost;
        }
    }

    public String getScheme() {
        return this.schemeOverride == null ? this.scheme : this.schemeOverride;
    }

    /**
     * Null unless properties or setApplinksDomains supplied a value; the string is handed to
     * IntentUtil.matchesHost as is.
     */
    public String getApplinksDomains() {
        return applinksDomains;
    }

    private void setAppId(String appId) {
    }

    public void setDefaultReferer(String refererUrl) {
    }

    private void setLogging(String flag) {
    }

    private void setApiHost(String apiHost) {
    }
}
