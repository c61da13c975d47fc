/*
 * A Robolectric shadow of GoogleApiAvailability whose availability check always returns
 * ConnectionResult.SUCCESS, whatever context it gets, so app code that gates on Play services
 * carries on.
 */
package jp.co.weltalin.android.ychiebukuro;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services, which Robolectric's device lacks: the app's
 * check finds them there (robolectric.properties names this shadow for every run).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesOnDevice {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
