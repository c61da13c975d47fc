package jp.co.weltalin.android.ads.sharedlib.latency;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import jp.co.weltalin.android.ads.sharedlib.adrequest.AdResponse;
import jp.co.weltalin.android.ads.sharedlib.data.model.AdRequestParams;
import jp.co.weltalin.android.ads.sharedlib.data.model.AdSettings;
import jp.co.weltalin.android.ads.sharedlib.latency.model.DesignInfo;
import jp.co.weltalin.android.ads.sharedlib.data.model.UrlHolder;
import jp.co.weltalin.android.ads.sharedlib.util.BackgroundExecutor;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.ThreadUtil;
import jp.co.weltalin.android.ads.sharedlib.util.http.HttpRequester;
import jp.co.weltalin.android.ads.sharedlib.util.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collect latency performance, producing a performance report to send out the latency log collected.
 */
public final class EventTracker {

    // request context
    private AdSettings timing = null;
    private UrlHolder requestInfo = null;
    private AdRequestParams deviceInfo = null;
    private DesignInfo designInfo = null;

    /**
     * Constructor.
     *
     * @param context   application context
     * @param unitId    unit id
     */
    public EventTracker(Context context, String unitId) {
        // set timing observer, set request info, set device info
        this.timing = new AdSettings(context);
        this.requestInfo = new UrlHolder(unitId);
        this.deviceInfo = new AdRequestParams();
        this.designInfo = new DesignInfo();
    }

    /**
     * count specific start event.
     *
     * @param event target event type.
     */
    public void markStart(int event) {
        // avoid dereference null object
        if (this.timing == null) return;
        if (!this.timing.getEnabled()) return;

        // Out-of-range events are ignored rather than throwing. A timestamp of 0 means not
        // started, so only the first markStart for an event is recorded.
        if (event < 0 || event >= this.timing.getTimestamps().length) return;
        // prevent recount
        if (this.timing.getTimestamp(event) != 0) return;
        this.timing.setTimestamp(event, System.currentTimeMillis());
    }

    /**
     * count specific end event.
     *
     * @param event target event type.
     */
    public void markEnd(int event) {
        // avoid dereference null object
        if (this.timing == null) return;
        if (!this.timing.getEnabled()) return;

        // Only the counts length is checked, yet the timestamp at the same index is also read, so
        // both arrays must be at least this long.
        if (event < 0 || event >= this.timing.getCounts().length) return;
        // ignore just a end event
        if (this.timing.getTimestamp(event) == 0) return;
        // prevent recount
        if (this.timing.getCount(event) != 0) return;

        // A start at 1000 ms and an end at 1250 ms stores 250. A count of 0 means not measured, so
        // an end in the same millisecond stays 0 and may be measured again.
        long elapsed = System.currentTimeMillis() - this.timing.getTimestamp(event);
        this.timing.setCount(event, elapsed);
    }

    private static String buildPayload(AdSettings timing, UrlHolder requestInfo, AdRequestParams deviceInfo, DesignInfo designInfo) {
        String payload = null;
        try {
            // stored original value.
            boolean isTest = timing.getLoaded();
            long[] eventCounts = timing.getCounts();

            // build data
            JSONObject data = new JSONObject();
            data.put("request_id", deviceInfo.getAppName() == null ? "" : deviceInfo.getAppName());
            data.put("os", deviceInfo.getPlatform() == null ? "" : deviceInfo.getPlatform());
            data.put("adunit_id", requestInfo.getValue() == null ? "null" : requestInfo.getValue());
            data.put("ad_type_group", deviceInfo.getAdvertisingId() == null ? "" : deviceInfo.getAdvertisingId());
            data.put("design_code", designInfo.getValue() != null ? designInfo.getValue() : "");
            data.put("is_video", deviceInfo.getTrackingEnabled());
            data.put("is_test", isTest);
            // Counts needs at least four entries. A shorter array throws an index exception, which
            // the JSONException handler does not catch.
            data.put("pre_proc_time", eventCounts[0]);
            data.put("response_time", eventCounts[1]);
            data.put("post_proc_time", eventCounts[2]);
            data.put("latency", eventCounts[3]);

            // build each event
            JSONObject e0 = new JSONObject();
            e0.put("p", "ms_sp_client");
            e0.put("d", "app_client");
            e0.put("data", data);

            // list of event
            JSONArray r = new JSONArray();
            r.put(e0);

            // build root object
            JSONObject j = new JSONObject();
            j.put("r", r);
            j.put("tk", "YOUR_LOG_TOKEN");
            payload = j.toString();
        } catch (JSONException e) {
            Logger.logWarning("Failed to Create JSON");
            Logger.logWarning(e.toString());
        }
        return payload;
    }

    /**
     * pick up response information (latency report url).
     *
     * @param res API response
     */
    public void handleResponse(AdResponse res) {
        // avoid dereference null object
        if (this.timing == null) return;
        if (res == null) return;

        String url = res.getLatencyLogUrl();
        this.timing.setUrl(url);

        // we don't have report url, ignore it
        if (TextUtils.isEmpty(url)) {
            this.timing.setEnabled(false);
            return;
        }

        // set ad request response information to deviceInfo
        this.deviceInfo.setTrackingEnabled(false);
        this.deviceInfo.setAppName(res.getRequestId());
        this.deviceInfo.setAdvertisingId(res.getAdType());
    }

    /**
     * send the latency report with a JSON body in background.
     */
    public void sendReport() {
        // Fields are read only when the task runs, so marks recorded after this call but before
        // execution are still included.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // avoid dereference null object
                if (timing == null) return;

                String url = timing.getUrl();
                Context context = timing.getContext();

                // check
                if (!timing.getEnabled()) return;
                if (TextUtils.isEmpty(url)) return;

                // build payload
                String payload = buildPayload(timing, requestInfo, deviceInfo, designInfo);
                // A null payload from a JSON failure stops the send here.
                if (TextUtils.isEmpty(payload)) return;

                // build HTTP Header
                Map<String, String> reqHeader = new HashMap<>();
                reqHeader.put("Content-Type", "application/json");

                // send request
                HttpResponse res = HttpRequester.request(context, 2, url, reqHeader, payload);
                // Only the outcome is logged. A failed report is not retried.
                if (res == null) {
                    Logger.logError("Failed to HTTP Request");
                } else {
                    Logger.logWarning("HTTP status code is " + Integer.toString(res.getResponseCode()));
                }
            }
        };
        // If the shared executor is stopped or rejects the task, a separate background thread
        // sends the report instead.
        if (BackgroundExecutor.isRunning()) {
            try {
                BackgroundExecutor.submit(task);
            } catch (RejectedExecutionException e) {
                ThreadUtil.runInBackground(task);
            }
        } else {
            ThreadUtil.runInBackground(task);
        }
    }
}
