/*
 * Base for classes that keep a context and an intent and send analytics events through a tracker
 * created on first use.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class TrackedIntentHandler {
    protected Context context;
    protected Intent intent;
    private AnalyticsTracker tracker = null;

    public TrackedIntentHandler(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    protected void trackEvent(String pvid,
                              String category,
                              String act,
                              String eventSection,
                              String eventPosName,
                              String eventContentAction) {
        // The tracker is built once with the first call's pvid, category and act; later calls
        // reuse it and their values for those three are ignored.
        if (tracker == null) {
            tracker = new AnalyticsTracker(context, pvid, category, act);
        }
        // Each event carries one parameter, eventPosName mapped to eventContentAction.
        HashMap<String, String> params = new HashMap<>();
        params.put(eventPosName, eventContentAction);
        tracker.trackEvent(eventSection, params);
    }
}
