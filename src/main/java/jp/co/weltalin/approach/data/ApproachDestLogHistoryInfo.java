/*
 * Fills a version-2 log entry holding the deep link ID for the DEST_HIST type; the type code is
 * that constant's ordinal as text.
 */
package jp.co.weltalin.approach.data;

/**
 * Log entry for the DEST_HIST approach type: a deep link that came back through the history.
 */
public class ApproachDestLogHistoryInfo extends ApproachLogInfo {
    private final static String apType = String.valueOf(ApproachLogInfo.AP_TYPES.DEST_HIST.ordinal());

    public ApproachDestLogHistoryInfo(String dlid) {
        put("ap_ver", "2");
        put("ap_type", apType);
        put("ap_dlid", dlid);
    }
}
