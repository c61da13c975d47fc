/*
 * Chooses a RemoteViewsProvider by notification type string.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;

public class NotificationHandlerFactory {
    public static RemoteViewsProvider createHandler(String type, String placeholder, Context context) {
        // Only type_buzzword yields a ChromeTabRemoteViews, and any other type returns null. A
        // null type throws NullPointerException from the String switch.
        switch (type) {
            case "type_buzzword":
                return new ChromeTabRemoteViews(placeholder, context);
            default:
                return null;
        }
    }
}
