/*
 * Wraps a beacon SDK object bound to one beacon id and sends page views, views, events and clicks
 * through it. Each constructor builds a per-instance parameter map: always the MfnSettings query
 * string as mtestid, and in two constructors also the login status and either page type and
 * content type or the caller's own entries. Only trackPageView attaches that map, to its view
 * beacon; the other track methods send the caller's map instead. trackPageView can also fire a
 * separate page-view request, whose success starts a B-cookie sync. addParams merges more entries
 * into the stored map for later page views.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.common.util.abtest.MfnSettings;
import jp.co.weltalin.android.yssens.YSSensBeaconer;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensPvRequest;
import jp.co.weltalin.android.yssens.YSSensPvRequestError;
import jp.co.weltalin.android.yssens.YSSensPvRequestListener;
import jp.co.weltalin.yconnect.YJLoginManager;

public class AnalyticsTracker {
    private HashMap<String, String> extraParams = new HashMap<>();
    private Context context;
    private String beaconId;
    private final YSSensBeaconer beaconer;

    /**
     * Sets only mtestid; unlike the other two constructors it adds no login status.
     */
    public AnalyticsTracker(Context context, String beaconId) {
        beaconer = new YSSensBeaconer(context, "", beaconId);
        this.context = context;
        this.beaconId = beaconId;
        extraParams.put("mtestid", MfnSettings.buildQueryString());
    }

    public AnalyticsTracker(Context context, String beaconId, String pageType, String contentType) {
        beaconer = new YSSensBeaconer(context, "", beaconId);
        this.context = context;
        this.beaconId = beaconId;
        if (!TextUtils.isEmpty(pageType)) {
            extraParams.put("pagetype", pageType);
        }
        if (!TextUtils.isEmpty(contentType)) {
            extraParams.put("conttype", contentType);
        }
        // Login status is read once here, so a later sign-in or sign-out does not change the
        // status this tracker sends.
        if (context != null) {
            extraParams.put("status", YJLoginManager.isLoggedIn(context) ? "login" : "logout");
        }
        extraParams.put("mtestid", MfnSettings.buildQueryString());
    }

    public AnalyticsTracker(Context context, String beaconId, HashMap<String, String> extraParams) {
        beaconer = new YSSensBeaconer(context, "", beaconId);
        this.context = context;
        this.beaconId = beaconId;
        if (context != null) {
            this.extraParams.put("status", YJLoginManager.isLoggedIn(context) ? "login" : "logout");
        }
        this.extraParams.put("mtestid", MfnSettings.buildQueryString());
        // The caller's entries go in last, so a caller key of status or mtestid replaces the
        // computed value: passing {status=guest} while signed in sends status=guest.
        this.extraParams.putAll(extraParams);
    }

    private void sendPvRequest() {
        final YSSensPvRequest pvRequest = new YSSensPvRequest(context);
        pvRequest.setYSSensPvRequestListener(new YSSensPvRequestListener() {
            @Override
            public void onError(YSSensPvRequestError error) {
                DebugLog.logDebug(AnalyticsTracker.class.getSimpleName(), "PvRequest: Error, Code: " + error.getCode() + ", Message: " + error.getMessage() + ", HttpStatus: " + error.getHttpStatus());
            }

            @Override
            public void onSuccess() {
                pvRequest.startBcookieSync();
                DebugLog.logDebug(AnalyticsTracker.class.getSimpleName(), "PvRequest: Success, BCookie: " + pvRequest.getBcookie());
            }

            @Override
            public void onStart() {
            }
        });
        // Login state is read again at send time rather than taken from the status parameter set
        // in the constructor, so the token follows the current session.
        pvRequest.pvRequest(beaconId, YJLoginManager.isLoggedIn(context) ? YJLoginManager.getInstance().getAccessToken(context) : null); // 第2引数には、取得済みIDか、nullを入れる
    }

    public void trackPageView(boolean withPv) {
        trackPageView(withPv, null);
    }

    /**
     * Sends the view beacon with this tracker's stored map, then the page-view request only when
     * withPv is true; data may be null, as the one-argument overload passes it.
     */
    public void trackPageView(boolean withPv, YSSensList data) {
        if (beaconer == null) {
            return;
        }
        // ビーコン
        beaconer.doViewBeacon("", data, extraParams);
        // PV
        if (withPv) {
            sendPvRequest();
        }
    }

    public void trackEvent(String section, HashMap<String, String> extraParams) {
        if (beaconer == null) {
            return;
        }
        // Only the caller's map is sent; the stored entries such as mtestid and status are not
        // added.
        beaconer.doEventBeacon(section, extraParams);
    }

    public void trackClick(String section, String link, String area, HashMap<String, String> extraParams) {
        if (beaconer == null) {
            return;
        }
        beaconer.doClickBeacon("", section, link, area, extraParams);
    }

    public void trackClick(String section, String link) {
        if (beaconer == null) {
            return;
        }
        // This overload sends no area and no extra parameters.
        beaconer.doClickBeacon("", section, link);
    }

    public void trackView(YSSensList data, HashMap<String, String> extraParams) {
        if (beaconer == null) {
            return;
        }
        beaconer.doViewBeacon("", data, extraParams); // ビューを送信します。
    }

    public void addParams(HashMap<String, String> extraParams) {
        if (beaconer == null || this.extraParams == null) {
            return;
        }
        // Existing keys are overwritten; the merged entries reach every later trackPageView but
        // not trackEvent, trackClick or trackView.
        this.extraParams.putAll(extraParams);
    }

    public String getAsId() {
        if (beaconer == null) {
            return null;
        }
        return beaconer.getASid();
    }
}
