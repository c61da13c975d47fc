/*
 * Handles intents from staff-blog notifications. The staff_blog_push extra both marks the intent
 * and carries the address to load, which openStaffBlog shows above the top screen;
 * trackLocalNotification records the launch.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.androidannotations.api.builder.IntentBuilder;

import jp.co.weltalin.android.ychiebukuro.activity.TopActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.WebViewActivity_;
import jp.co.weltalin.android.ychiebukuro.common.constants.YahooAnalyticsCustomDimension;
import jp.co.weltalin.android.yssens.LaunchParams;

public class StaffBlogReceiver extends TrackedIntentHandler {

    public StaffBlogReceiver(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * 運営ブログ由来のインテントかどうかの判定.
     * @return true：運営ブログ由来のインテント、false：それ以外
     */
    public boolean hasStaffBlogExtra() {
        // A missing or empty extra counts as not a staff-blog intent.
        return !TextUtils.isEmpty(intent.getStringExtra("staff_blog_push"));
    }

    /**
     * 運営ブログを表示させる.
     */
    public void openStaffBlog() {
        // The top screen is started with CLEAR_TOP before the web view, so pressing back from the
        // blog returns to the top screen.
        IntentBuilder builder = TopActivity_.intent(context);
        builder.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((TopActivity_.IntentBuilder) builder).start();
        // Loads the address carried by the staff_blog_push extra, the same value that
        // hasStaffBlogExtra checks.
        WebViewActivity_.intentBuilder(context).withLoadUrl(intent.getStringExtra("staff_blog_push")).start();
    }

    /**
     * Local通知がクリックされたときのトラッキング。
     */
    public void trackLocalNotification() {
        // Launch parameters are set before the events are tracked, so they apply to the launch
        // event that follows.
        LaunchParams.put("push", "local");
		LaunchParams.setType("other");
		trackEvent("YOUR_SPACE_ID", "main", "fr",
                "launch", "launch", "notice");
        // A second event records that the local blog notification was opened.
        trackEvent("YOUR_SPACE_ID", "", "",
                "localpsh", "open", "blog");

        AppLogger.putParam(YahooAnalyticsCustomDimension.LAUNCH.LOCAL_NOTIFICATION.getIndex(), YahooAnalyticsCustomDimension.LAUNCH.LOCAL_NOTIFICATION.getValue());
        AppLogger.getInstance().sendLog("launch", "launch", YahooAnalyticsCustomDimension.LAUNCH.LOCAL_NOTIFICATION.getValue(), null, null);
    }

}
