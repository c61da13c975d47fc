/*
 * Describes the app's notification channels. NotificationChannelCreator registers them on Android
 * O and later, and NotificationBuilderFactory builds notifications against them; both use
 * getName() as the channel id, so that string must not change once a channel exists on devices.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.StringRes;

import jp.co.weltalin.android.ychiebukuro.R;

public enum ChiebukuroNotificationChannel {
    /**
     * GENERAL is the only constant, with id general, the general channel label, badges shown and
     * default importance.
     */
    GENERAL("general", R.string.notification_general_channel_name, true, NotificationManager.IMPORTANCE_DEFAULT)
    ;

    private String name;
    private int labelResId;
    private boolean showBadge;
    private int importance;

    ChiebukuroNotificationChannel(String name, @StringRes int labelResId, boolean showBadge, int importance) {
        this.name = name;
        this.labelResId = labelResId;
        this.showBadge = showBadge;
        this.importance = importance;
    }

    public String getName() {
        return name;
    }

    /**
     * The label is resolved from resources on each call, so it follows the locale of the context
     * that is passed in.
     */
    public String getLabel(Context context) {
        return context.getString(labelResId);
    }

    public int getImportance() {
        return importance;
    }

    public boolean isShowBadge() {
        return showBadge;
    }
}
