/*
 * Mutable holder for one ad response. AdResponseParser fills it from the JSON body, and
 * AdRequestTask adds values from the headers before passing it to the callback. The constructor
 * gives every string field Defaults.DEFAULT_STRING and both counts -1, and mimps starts as an
 * empty list. bc2 and tracking start as null, so their getters return null until setBc2 or
 * setTracking runs.
 */
package jp.co.weltalin.android.ads.sharedlib.adrequest;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.sharedlib.response.StringPair;
import jp.co.weltalin.android.ads.sharedlib.response.ValueHolder;
import jp.co.weltalin.android.ads.sharedlib.util.Defaults;

/**
 * AR格納用クラス。
 */
public class AdResponse {

    private int          responseCode;
    private String       message;
    private String       requestId;
    private String       status;
    private StringPair   tracking;
    private ValueHolder  bc2;
    private String       adInfo;
    private String       adJson;
    private int          adCount;      // 広告数 (ad_num)
    private String       latencyLogUrl;
    private String       omsdkJs;
    private List<String> mimps;
    private String       adUnitId;
    private String       adType;

    public AdResponse() {
        super();
        adUnitId = Defaults.DEFAULT_STRING;
        adType = Defaults.DEFAULT_STRING;
        // -1 marks a code that was not received; AdRequestTask treats anything other than 20000 as
        // failure, so a response that was never parsed fails.
        responseCode = -1;
        message      = Defaults.DEFAULT_STRING;
        adJson       = Defaults.DEFAULT_STRING;
        // -1 means ad_num was absent or unreadable.
        adCount      = -1;
        status       = Defaults.DEFAULT_STRING;
        bc2          = null;
        adInfo          = Defaults.DEFAULT_STRING;
        tracking     = null;
        requestId    = Defaults.DEFAULT_STRING;
        omsdkJs     = Defaults.DEFAULT_STRING;
        // Starts as an empty list, so getMimps can be iterated or printed without a null check
        // unless setMimps replaces it with null.
        mimps = new ArrayList<String>();
        latencyLogUrl = Defaults.DEFAULT_STRING;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
    public void setAdType(String adType) {
        this.adType = adType;
    }
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
    /**
     * Wraps the value in a ValueHolder; getBc2Value unwraps it and returns null while no bc2 has
     * been set.
     */
    public void setBc2(String value) {
        bc2 = new ValueHolder(value);
    }
    public void setLatencyLogUrl(String url) {
        latencyLogUrl = url;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getAdUnitId() {
        return adUnitId;
    }
    public String getBc2Value() {
        return bc2 == null ? null : bc2.getValue();
    }
    public void setOmsdkJs(final String js) {
        omsdkJs = js;
    }
    public String getMessage() {
        return message;
    }
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }
    public int getResponseCode() {
        return responseCode;
    }
    public String getStatus() {
        return status;
    }
    /**
     * yc and tc are stored together by setTracking; both getters return null until then.
     */
    public String getTrackingYc() {
        return tracking == null ? null : tracking.getFirst();
    }
    public String getTrackingTc() {
        return tracking == null ? null : tracking.getSecond();
    }
    public String getAdInfo() {
        return adInfo;
    }

    public String getAdJson() {
        return adJson;
    }
    public int getAdCount() {
        return adCount;
    }
    public String getAdType() {
        return adType;
    }
    public void setAdJson(String jsonStr) {
        adJson = jsonStr;
    }
    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public String getLatencyLogUrl() {
        return latencyLogUrl;
    }
    public String getOmsdkJs() {
        return omsdkJs;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this response.
     */
    public List<String> getMimps() {
        return mimps;
    }

    public void setMimps(List<String> mimps) {
        this.mimps = mimps;
    }

    public void setTracking(String yc, String tc) {
        final StringPair trackingObj = new StringPair(yc, tc);
        tracking = trackingObj;
    }
}
