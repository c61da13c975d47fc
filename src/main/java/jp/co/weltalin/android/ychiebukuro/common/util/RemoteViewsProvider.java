/*
 * Contract for supplying a RemoteViews layout, an array of view ids and a PendingIntent;
 * ChromeTabRemoteViews implements it.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.app.PendingIntent;
import android.widget.RemoteViews;

public abstract class RemoteViewsProvider {
    public abstract int[] getWidgetIds();
    public abstract PendingIntent getPendingIntent();
    public abstract RemoteViews getRemoteViews();
}
