/*
 * Registers the app's notification channel with the system NotificationManager, but only on
 * Android O and later; below that it does nothing. Call createChannelIfNeeded before posting
 * notifications that use NotificationBuilderFactory.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import jp.co.weltalin.android.ychiebukuro.common.constants.ChiebukuroNotificationChannel;

public class NotificationChannelCreator {
    private Context context;

    public NotificationChannelCreator(Context context) {
        this.context = context;
    }

    public void createChannelIfNeeded() {
        // Notification channels do not exist before API 26, so createChannel, which uses API 26
        // classes, is never reached there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        createChannel(ChiebukuroNotificationChannel.GENERAL);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(ChiebukuroNotificationChannel channel) {
        // The id, label, importance and badge setting all come from the enum constant. The label
        // is resolved from the stored context at this point.
        NotificationChannel notificationChannel = new NotificationChannel(channel.getName(), channel.getLabel(context), channel.getImportance());
        notificationChannel.setShowBadge(channel.isShowBadge());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The platform allows registering the same id again; a repeat call does not raise the
        // importance of a channel that already exists.
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
