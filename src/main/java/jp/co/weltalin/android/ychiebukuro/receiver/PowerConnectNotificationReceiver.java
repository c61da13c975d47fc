/*
 * Turns broadcasts from the powerconnect library into "powerconnect" analytics events. Each of six
 * known actions maps to one event. Every event carries the "key_id" extra as "id", plus either a
 * "notify" key (show, tapped) or a "dialog" key (show, positive, negative, neutral). Null input,
 * an empty action or an unknown action records nothing.
 */
package jp.co.weltalin.android.ychiebukuro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;

public class PowerConnectNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both guards return before the tracker is built, so malformed broadcasts cost no
        // analytics setup.
        if (null == context || null == intent) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        AnalyticsTracker tracker = new AnalyticsTracker(ChiebukuroApplication.getInstance(),
                "YOUR_SPACE_ID");
        // Read once and shared by every branch. When the extra is absent it is null and is still
        // put into the event map as the "id" value.
        String id = intent.getStringExtra("key_id");
        // TextUtils.equals tolerates null, and the action strings are all distinct, so at most one
        // branch fires per broadcast.
        if (TextUtils.equals(action, "jp.co.weltalin.android.lib.powerconnect.NotificationShow")) {
            tracker.trackEvent("powerconnect",
                    new HashMap<String, String>() {{
                        put("id", id);
                        put("notify",
                                "show");
                    }});
        } else if (TextUtils.equals(action, "jp.co.weltalin.android.lib.powerconnect.NotificationTapped")) {
            tracker.trackEvent("powerconnect",
                    new HashMap<String, String>() {{
                        put("id", id);
                        put("notify",
                                "tapped");
                    }});
        } else if (TextUtils.equals(action, "jp.co.weltalin.android.lib.powerconnect.DialogShow")) {
            tracker.trackEvent("powerconnect",
                    new HashMap<String, String>() {{
                        put("id", id);
                        put("dialog",
                                "show");
                    }});
        } else if (TextUtils.equals(action,
                "jp.co.weltalin.android.lib.powerconnect.DialogTappedPositive")) {
            tracker.trackEvent("powerconnect",
                    new HashMap<String, String>() {{
                        put("id", id);
                        put("dialog",
                                "positive");
                    }});
        } else if (TextUtils.equals(action,
                "jp.co.weltalin.android.lib.powerconnect.DialogTappedNegative")) {
            tracker.trackEvent("powerconnect",
                    new HashMap<String, String>() {{
                        put("id", id);
                        put("dialog",
                                "negative");
                    }});
        } else if (TextUtils.equals(action,
                "jp.co.weltalin.android.lib.powerconnect.DialogTappedNeutral")) {
            tracker.trackEvent("powerconnect",
                    new HashMap<String, String>() {{
                        put("id", id);
                        put("dialog",
                                "neutral");
                    }});
        }
    }
}
