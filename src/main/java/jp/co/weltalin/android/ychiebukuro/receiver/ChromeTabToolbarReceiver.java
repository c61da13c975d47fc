/*
 * Handles clicks on the custom-tab toolbar. It reads which remote view was clicked. Only the text
 * action is handled: it opens the question post screen with the placeholder text the intent
 * carried, then records a "chrometab" post event. Any other id does nothing.
 */
package jp.co.weltalin.android.ychiebukuro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionPostActivity_;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;

public class ChromeTabToolbarReceiver extends BroadcastReceiver {
    public static final String TAG = ChromeTabToolbarReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsTracker tracker = new AnalyticsTracker(ChiebukuroApplication.getInstance(),
                "YOUR_SPACE_ID");
        // Yields -1 when the extra is missing, which matches no case and so ends in the empty
        // default branch.
        int id = intent.getIntExtra("android.support.customtabs.extra.EXTRA_REMOTEVIEWS_CLICKED_ID", -1);
        String placeHolder = intent.getStringExtra("key_place_holder");
        switch (id) {
            case R.id.customtab_text_action:
                // A receiver's context is not an activity, so the activity must be started in a
                // new task.
                QuestionPostActivity_.intentBuilder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setPlaceHolder(placeHolder)
                        .setTransitionSource(TAG)
                        .start();
                tracker.trackEvent("chrometab",
                        new HashMap<String, String>() {{
                            put("action", "post");
                        }});
                break;
            default:
        }
    }
}
