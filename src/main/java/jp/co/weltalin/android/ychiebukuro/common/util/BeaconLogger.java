/*
 * Sends push-notification lifecycle beacons. Each of logReceive, logOpen and logDelete passes a
 * fixed event name (push_recv, push_open or push_delete) to sendEvent, which builds one parameter
 * map and sends it through a new YSSensBeaconer.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.yssens.YSSensBeaconer;
import jp.co.weltalin.yconnect.YJLoginManager;

public class BeaconLogger {

    public static void logReceive(Context context, String scenario) {
        sendEvent(context, "push_recv", scenario);
    }

    public static void logOpen(Context context, String scenario) {
        sendEvent(context, "push_open", scenario);
    }

    public static void logDelete(Context context, String scenario) {
        sendEvent(context, "push_delete", scenario);
    }

    /**
     * fr is the event name given to doEventBeacon. The other parameters are rebuilt on every call,
     * so login state, the registration id and the timestamp reflect the moment of sending.
     */
    private static void sendEvent(Context context, String fr, String scenario) {
        HashMap params = new HashMap<String, String>();
        params.put("service", "pushpf");
        params.put("opttype", "smartphone");
        params.put("prod_id", "yjchie_in");
        // A null scenario is sent as an empty string, so the key is always present.
        params.put("scenario", scenario != null ? scenario : "");
        // Logged-in users are reported with uid_type yid, and everyone else with vid.
        params.put("uid_type", YJLoginManager.isLoggedIn(context) ? "yid" : "vid");
        params.put("did_type", "bcookie");
        params.put("curi", new AppPreferences(context).registrationId().get());
        params.put("mt", DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString());

        // A new beaconer is built for every event, and no instance is kept between calls.
        YSSensBeaconer ysSensBeaconer = new YSSensBeaconer(context, "", "YOUR_BEACON_SPACE_ID");
        ysSensBeaconer.doEventBeacon(fr, params);
    }

}
