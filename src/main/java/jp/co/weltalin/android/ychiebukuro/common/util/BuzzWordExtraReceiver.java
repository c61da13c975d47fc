/*
 * Handles intents that come from buzzword notifications. The caller checks hasFromExtra, then uses
 * handleClick to cancel the notification and route by the buzzword_from extra, and trackLaunch to
 * record the launch. context and intent come from TrackedIntentHandler, and trackEvent is
 * inherited from it.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.androidannotations.api.builder.IntentBuilder;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.activity.QuestionPostActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.TopActivity_;
import jp.co.weltalin.android.ychiebukuro.common.constants.YahooAnalyticsCustomDimension;
import jp.co.weltalin.android.ychiebukuro.voice.CycleCounter;
import jp.co.weltalin.android.yssens.LaunchParams;

public class BuzzWordExtraReceiver extends TrackedIntentHandler {

    public BuzzWordExtraReceiver(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * buzzword_fromエクストラの有無を判定する.
     * @return true：buzzword_fromが設定されている
     */
    public boolean hasFromExtra() {
        // A missing extra and an empty string both count as absent.
        return !TextUtils.isEmpty(intent.getStringExtra("buzzword_from"));
    }

    public void cancelNotification() {
        final String NOTIFICATION_SERVICE = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification whose id is the value of CycleCounter.cycleLength(), so this id
        // must match the one used when the notification was posted.
        notificationManager.cancel(CycleCounter.cycleLength());
    }

    /**
     * push通知からではなく、投稿ボタン用通知からかどうかを取得する.
     * @return true：投稿ボタンからの起動、false：投稿ボタンからの起動でない
     */
    public boolean isFromPostButton() {
        // Comparing from the literal side makes a missing extra return false instead of throwing.
        return "from_post_button".equals(intent.getStringExtra("buzzword_from"));
    }

    /**
     * プッシュ通知がクリックされたときのハンドリング
     */
    public void handleClick() {
        cancelNotification();
        final String from = intent.getStringExtra("buzzword_from");
        final String url = intent.getStringExtra("buzzword_url");
        final String placeHolder = intent.getStringExtra("key_place_holder");
        // Switching on a String throws NullPointerException when buzzword_from is missing, so call
        // this only after hasFromExtra() returns true.
        switch (from) {
            case "from_search_button":
            case "from_body": {
                // The search-button and body routes open the top screen with CLEAR_TOP and hand it
                // the URL and placeholder through setChromeTabs.
                IntentBuilder builder = TopActivity_.intent(context);
                builder.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((TopActivity_.IntentBuilder) builder).setChromeTabs(new HashMap<String, String>() {
                    {
                        put("buzzword_url", url);
                        put("key_place_holder", placeHolder);
                    }
                }).start();
            } break;
            case "from_post_button": {
                IntentBuilder builder = TopActivity_.intent(context);
                builder.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((TopActivity_.IntentBuilder) builder).start();
                // The top screen is started first, so the post screen opens on top of it with the
                // placeholder text preset.
                QuestionPostActivity_.intentBuilder(context).setPlaceHolder(placeHolder).start();
            } break;
            // Any other buzzword_from value only brings the top screen forward, with CLEAR_TOP and
            // no extra data.
            default: {
                IntentBuilder builder = TopActivity_.intent(context);
                builder.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((TopActivity_.IntentBuilder) builder).start();
            }
        }
    }

    public void trackLaunch() {
        trackEvent("YOUR_SPACE_ID", "main", "fr",
                "launch", "launch", "notice");
        // An empty or missing buzzword_from is recorded as an empty string, so the from key is
        // always set.
        LaunchParams.put("from", !TextUtils.isEmpty(intent.getStringExtra("buzzword_from")) ? intent.getStringExtra("buzzword_from"): "");
        LaunchParams.setType("push");
        // Sets the launch dimension to REMOTE_NOTIFICATION (index 1) before the launch log is
        // sent, so the log carries that value.
        AppLogger.putParam(YahooAnalyticsCustomDimension.LAUNCH.REMOTE_NOTIFICATION.getIndex(), YahooAnalyticsCustomDimension.LAUNCH.REMOTE_NOTIFICATION.getValue());
        AppLogger.getInstance().sendLog("launch", "launch", YahooAnalyticsCustomDimension.LAUNCH.REMOTE_NOTIFICATION.getValue(), null, null);
    }
}
