/*
 * Fills a version-2 log entry for an app-link arrival.
 */
package jp.co.weltalin.approach.data;

/**
 * Log entry for the APP_LINKS approach type: the link's URL, its referrer and the intent's extras
 * as JSON text.
 */
public class ApproachDestLogApplinksInfo extends ApproachLogInfo {
    /**
     * The type code is the enum constant's ordinal as text, so reordering AP_TYPES changes the
     * value written.
     */
    private final static String apType = String.valueOf(ApproachLogInfo.AP_TYPES.APP_LINKS.ordinal());

    public ApproachDestLogApplinksInfo(String url, String referer, String json) {
        put("ap_ver", "2");
        put("ap_type", apType);
        put("ap_url", url);
        put("ap_ref", referer);
        put("ap_json", json);
    }
}
