/*
 * Read-only holder of a single design string; the class itself offers no way to set it.
 */
package jp.co.weltalin.android.ads.sharedlib.latency.model;

/**
 * The design code the latency report names; null until one is known.
 */
public class DesignInfo {

    private String value = null;

    public String getValue() {
        return value;
    }
}
