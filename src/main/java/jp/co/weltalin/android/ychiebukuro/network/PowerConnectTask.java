/*
 * Registers the power-connect receiver and starts the campaign manager on each call to execute.
 * Nothing here unregisters the receiver, so execute belongs to one call per process: a second call
 * would add a second receiver.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import android.content.Context;
import android.os.Build;

import jp.co.weltalin.android.lib.powerconnect.PowerConnectManager;
import jp.co.weltalin.android.lib.powerconnect.recievers.PowerConnectReceiver;

/**
 * Sets the power-connect campaigns going when the app starts: the manager downloads the campaign
 * list from the campaign URL (again every six hours), and the receiver, registered here for as long
 * as the process lives, shows a campaign's notification when the power is connected.
 */
public class PowerConnectTask {
    /**
     * The campaign list; the system property "powerconnect.url" points it elsewhere.
     */
    private static final String CAMPAIGN_URL = "https://static.service.example/dl/chiebukuro/android/power_connect.json";

    private final Context context;

    public PowerConnectTask(Context context) {
        // The application context is kept so the registration is not tied to an activity and holds
        // no reference to one.
        this.context = context.getApplicationContext();
    }

    public void execute() {
        // Since Android 8 a receiver declared in the manifest no longer gets the power-connected
        // broadcast, so it is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flag argument exists from Android 13 (TIRAMISU). RECEIVER_NOT_EXPORTED stops
            // other apps sending to this receiver, while system broadcasts still reach it.
            context.registerReceiver(new PowerConnectReceiver(), PowerConnectReceiver.intentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new PowerConnectReceiver(), PowerConnectReceiver.intentFilter());
        }
        // When the property is unset, getProperty returns CAMPAIGN_URL as its default.
        PowerConnectManager.getInstance(context)
                .setUrl(System.getProperty("powerconnect.url", CAMPAIGN_URL))
                .perform();
    }
}
