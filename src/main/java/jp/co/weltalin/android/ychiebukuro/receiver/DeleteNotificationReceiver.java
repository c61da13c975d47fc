/*
 * Forwards notification-dismissal broadcasts to DeleteNotificationListenerService. The action
 * checked is the one ChiebukuroFcmListenerService sets on its delete intents; broadcasts with any
 * other action are ignored.
 */
package jp.co.weltalin.android.ychiebukuro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.ychiebukuro.service.DeleteNotificationListenerService;

public class DeleteNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("jp.co.weltalin.android.ychiebukuro.DELETE_NOTIFICATION".equals(intent.getAction())) {
            DeleteNotificationListenerService.enqueue(context, intent);
        }
    }
}
