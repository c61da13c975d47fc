/*
 * Builds a default-importance notification channel for a campaign id, with a green light, a badge
 * and lock-screen content shown.
 */
package jp.co.weltalin.android.lib.powerconnect.channel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

public class NotificationChannelFactory {

    public static final String DEFAULT_CHANNEL_ID = "PowerConnect";

    /**
     * The channel id and visible name are both the prefix plus the argument; for example,
     * make("7") gives "PowerConnect7". NotificationChannel requires API 26 or later.
     */
    public static NotificationChannel make(String id) {
        String channelId = DEFAULT_CHANNEL_ID + id;
        NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        return channel;
    }
}
