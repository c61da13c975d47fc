/*
 * Routes broadcasts to campaign work: a power-connected event shows a notification, a show action
 * opens the campaign dialog, and a download action hands off to PowerConnectService, which also
 * schedules this receiver to be woken for later downloads. onReceive checks context, intent and
 * action first, so a null context or intent, or an empty action, is ignored. The static
 * intentFilter builds the filter for registering the receiver at runtime.
 */
package jp.co.weltalin.android.lib.powerconnect.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import jp.co.weltalin.android.lib.powerconnect.Const;
import jp.co.weltalin.android.lib.powerconnect.PowerConnectManager;
import jp.co.weltalin.android.lib.powerconnect.activity.PowerConnectDialogActivity;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectData;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectHelper;
import jp.co.weltalin.android.lib.powerconnect.services.PowerConnectService;

public class PowerConnectReceiver extends BroadcastReceiver {
	
	private static final String logTag = PowerConnectReceiver.class.getSimpleName();
	
	public static final String ACTION_POWER_CONNECT_SHOW = "jp.co.weltalin.android.lib.powerconnect.ACTION_POWER_CONNECT_SHOW";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(context == null) return;
		if(intent == null) return;
		
		String action = intent.getAction();
		
		if(TextUtils.isEmpty(action)) return;
		
		if (Const.isDebug()) {
			Log.d(logTag, "action:" + action);
		}
		
	
		// Actions are compared exactly; any other action falls through and nothing happens.
		if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
			showNotification(context);
		} else if (ACTION_POWER_CONNECT_SHOW.equals(action)) {
			showCampaignDialog(context, intent);
		} else if (PowerConnectService.ACTION_CAMPAIGN_DOWNLOAD.equals(action)) {
			PowerConnectService.startDownload(context);
		}
		
	}
	
	/**
     * 電源接続時の通知を表示します。
     * @param context
     */
    private void showNotification(Context context) {

    	PowerConnectHelper.showPowerConnectNotification(context, "power_connect");
    	
    }
    
	private void showCampaignDialog(Context context, Intent intent) {
		
		// Without the campaign extra there is nothing to show, so no activity starts and no tap is
		// reported.
		if (!intent.hasExtra("key_campaign_data")) {
            return;
        }

        PowerConnectData data = (PowerConnectData) intent
                .getSerializableExtra("key_campaign_data");

        if (Const.isDebug()) {
            Log.d(logTag, "Uri:" + data.notification.linkUrl);
        }
		
		Intent i = new Intent(context, PowerConnectDialogActivity.class);
        i.putExtra("key_campaign_data", data);
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        // The tap is reported by campaign id only after the dialog activity has been started.
        PowerConnectManager.getInstance(context).sendBroadcastNotificationTapped(data.id);
		
	}
	
	/**
	 * Covers three actions: the campaign download, the campaign notification and the system
	 * power-connected event.
	 */
	public static IntentFilter intentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerConnectService.ACTION_CAMPAIGN_DOWNLOAD);
        filter.addAction(PowerConnectService.ACTION_CAMPAIGN_SHOW_NOTIFICATION);

        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        return filter;
    }

}
