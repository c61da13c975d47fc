/*
 * Fills one destination log entry: version "2", ap_type as DEST's ordinal (1), ap_login as 1 when
 * enabled and 0 when disabled, plus dlid and dfrd exactly as given.
 */
package jp.co.weltalin.approach.data;

public class ApproachDestLogNormalInfo extends ApproachLogInfo {
    private final static String apType = String.valueOf(ApproachLogInfo.AP_TYPES.DEST.ordinal());

    public ApproachDestLogNormalInfo(String dlid, boolean enableLogin, String dfrd) {
        put("ap_ver", "2");
        put("ap_type", apType);
        put("ap_dlid", dlid);
        put("ap_login", String.valueOf((enableLogin ? AP_LOGIN.ENABLE : AP_LOGIN.DISABLE).ordinal()));
        put("ap_dfrd", dfrd);
    }
}
