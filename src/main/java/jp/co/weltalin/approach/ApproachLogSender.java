/*
 * Turns an incoming deep-link intent into a flat parameter map and sends it through the inherited
 * sendEventBeacon. dispatchIntent picks one of three paths. App Links intents go to sendApplinks,
 * intents that IntentUtil.hasHistory flags go to sendHistory, and the rest go to sendNormal. Each
 * path builds a log-info object and sends only the result of its copyValidEntries.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import jp.co.weltalin.approach.data.ApproachDestLogApplinksInfo;
import jp.co.weltalin.approach.data.ApproachDestLogHistoryInfo;
import jp.co.weltalin.approach.data.ApproachDestLogNormalInfo;
import jp.co.weltalin.approach.util.IntentUtil;

import org.json.JSONObject;

/**
 * Send deeplink logs by Smart sensor.
 */
public class ApproachLogSender extends SmartSensorClient {
    public ApproachLogSender(Context context) {
        super(context);
    }

    public void dispatchIntent(Intent intent, boolean isAppLinks) {
        if (intent == null) {
            return;
        }
        if (isAppLinks) {
            sendApplinks(intent);
        } else {
            if (IntentUtil.hasHistory(intent)) {
                sendHistory(intent);
            } else {
                sendNormal(intent);
            }
        }
    }

    /**
     * Send historical deeplink information to Smart Sensor.
     *
     * @param intent The deeplink intent.
     */
    public void sendHistory(Intent intent) {
        JSONObject mdlJson = IntentUtil.parseMdlJson(intent);
        if (mdlJson == null) {
            return;
        }

        // optString returns an empty string when dlid is absent, so the log info never receives
        // null here.
        final String dlid = mdlJson.optString("dlid");
        ApproachDestLogHistoryInfo logInfo = new ApproachDestLogHistoryInfo(dlid);
        sendEventBeacon(logInfo.copyValidEntries());
    }

    public void sendIntent(Intent intent) {
        dispatchIntent(intent, false);
    }

    /**
     * Send normal deeplink information to Smart Sensor.
     *
     * @param intent The deeplink intent.
     */
    public void sendNormal(Intent intent) {
        JSONObject mdlJson = IntentUtil.parseMdlJson(intent);
        if (mdlJson == null) {
            return;
        }

        final String dlid = mdlJson.optString("dlid");
        boolean hasToken = IntentUtil.hasDeepLinkToken(intent);
        // Passed on as the raw string, for example "1", or empty when the key is missing.
        String isDeferred = mdlJson.optString("is_deferred");
        ApproachDestLogNormalInfo logInfo = new ApproachDestLogNormalInfo(dlid, hasToken, isDeferred);
        sendEventBeacon(logInfo.copyValidEntries());
    }

    public void sendApplinks(Intent intent) {
        // Both stay null when the intent has no extras, and the log-info object then receives
        // nulls.
        String referer = null;
        String jsonString = null;
        if (intent.getExtras() != null) {
            if (intent.hasExtra("android.intent.extra.REFERRER")) {
                // toString is needed because the platform referrer extra is normally a Uri rather
                // than a String.
                referer = intent.getExtras().get("android.intent.extra.REFERRER").toString();
            }
            Set<String> keys = intent.getExtras().keySet();
            JSONObject json = new JSONObject();
            try {
                // Every extra becomes a string entry; a null value is stored as an empty string,
                // so its key still appears.
                for (String key : keys) {
                    Object val = intent.getExtras().get(key);
                    if (val != null) {
                        json.put(key, val.toString());
                    } else {
                        json.put(key, "");
                    }
                }

                // remove backslash
                jsonString = json.toString().replaceAll("\\\\", "").trim();
            } catch (Exception e) {
                // On failure jsonString stays null, and the referer found above is still sent.
                ApproachLogger.debug("ApproachSmartSensorSender", "Failed to parse JSON to String.");
            }
        }

        ApproachDestLogApplinksInfo logInfo =
                new ApproachDestLogApplinksInfo(intent.getDataString(), referer, jsonString);
        sendEventBeacon(logInfo.copyValidEntries());
    }
}
