/*
 * Mutable campaign record with public fields and two nested Serializable blocks, one for a dialog
 * and one for a notification. Both nested objects are created with the record, so they are
 * non-null on a fresh instance.
 */
package jp.co.weltalin.android.lib.powerconnect.model;

import java.io.Serializable;

/**
 * One campaign of the downloaded list, as PowerConnectService parses it. Serializable, so it can
 * travel in intents and fragment arguments.
 */
public class PowerConnectData implements Serializable {
    public String id;
    public long startDate;
    public String startDateString;
    public long endDate;
    public String endDateString;
    public int appVersion;
    public String packageName;
    /**
     * These flags are separate from the nested objects, which exist whether or not the flags are
     * set.
     */
    public boolean hasDialog;
    public boolean hasNotification;
    public DialogData dialog = new DialogData();
    public NotificationData notification = new NotificationData();

    /**
     * The nested classes are static, so they serialize without an outer instance. They must stay
     * Serializable for the outer record to serialize.
     */
    public static class DialogData implements Serializable {
        public String showTiming;
        public String title;
        public String message;
        public String positiveButtonLabel;
        public String negativeButtonLabel;
        public String neutralButtonLabel;
        public String imageUrl;
        public String iconUrl;
        public String linkUrl;
    }

    public static class NotificationData implements Serializable {
        public String title;
        public String message;
        public String ticker;
        public String linkUrl;
        public String iconUrl;
        public String summary;
    }
}
