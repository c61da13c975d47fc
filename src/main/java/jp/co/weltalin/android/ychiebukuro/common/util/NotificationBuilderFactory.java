/*
 * Creates NotificationCompat builders bound to a notification channel, using the Context given to
 * the constructor.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import jp.co.weltalin.android.ychiebukuro.common.constants.ChiebukuroNotificationChannel;

public class NotificationBuilderFactory {
    private Context context;

    public NotificationBuilderFactory(Context context) {
        this.context = context;
    }

    public NotificationCompat.Builder createBuilder(ChiebukuroNotificationChannel channel) {
        // The channel's getName() is used as the channel id, and it must match the id that
        // NotificationChannelCreator registered.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.getName());
        return builder;
    }
}
