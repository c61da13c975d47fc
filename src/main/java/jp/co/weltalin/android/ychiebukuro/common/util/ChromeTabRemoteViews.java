/*
 * Implements RemoteViewsProvider with a fixed toolbar layout and a single action view id; the
 * placeholder and context are fixed at construction and read each time the pending intent is
 * built.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.receiver.ChromeTabToolbarReceiver;

/**
 * Supplies the toolbar layout, the post action's id and a broadcast to ChromeTabToolbarReceiver that
 * carries the placeholder.
 */
public class ChromeTabRemoteViews extends RemoteViewsProvider {

    private String placeholder;
    private Context context;

    public ChromeTabRemoteViews(String placeholder, Context context) {
        this.placeholder = placeholder;
        this.context = context;
    }

    @Override
    public int[] getWidgetIds() {
        int[] ids = {R.id.customtab_text_action};
        return ids;
    }

    @Override
    public PendingIntent getPendingIntent() {
        Intent intentPost = new Intent(context, ChromeTabToolbarReceiver.class);
        intentPost.putExtra("key_place_holder", placeholder);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 1007 and
        // creates a new one, so the broadcast carries the latest placeholder and holders of the
        // old one can no longer fire it.
        return PendingIntent.getBroadcast(context, 1007,
                intentPost, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public RemoteViews getRemoteViews() {
        // A new RemoteViews is built from the app's own package on each call.
        return new RemoteViews(context.getPackageName(), R.layout.toolbar);
    }
}
