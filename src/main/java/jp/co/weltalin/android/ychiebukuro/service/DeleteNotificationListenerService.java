/*
 * Records a deletion beacon for a notification scenario: callers pass an intent to enqueue, and
 * the queued work later reads the scenario id from it and hands that id to BeaconLogger.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import jp.co.weltalin.android.ychiebukuro.common.constants.JobId;
import jp.co.weltalin.android.ychiebukuro.common.util.BeaconLogger;

public class DeleteNotificationListenerService extends JobIntentService {

    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, DeleteNotificationListenerService.class,
                JobId.DELETE_NOTIFICATION_LISTENER_SERVICE.getId(), intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // If the intent has no "_scenario_id" extra, this is null, and the null is passed on to
        // the logger as is.
        String scenario = intent.getStringExtra("_scenario_id");
        BeaconLogger.logDelete(this, scenario);
    }
}
