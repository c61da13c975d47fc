/*
 * Fetches the Google Play services advertising ID and returns an empty string when the lookup
 * throws one of the caught exceptions, logging the exception class as a warning.
 */
package yjpv.util;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdProvider {

    public static String fetchAdvertisingId(Context context) {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
        try {
            // The client throws IllegalStateException when called on the main thread; the
            // RuntimeException branch catches it and the result is an empty ID.
            adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            Logger.logWarn("Can't get Advertising ID by " + GooglePlayServicesRepairableException.class.getName());
        } catch (IOException e) {
            String message = "Can't get Advertising ID by " + e.getClass().getName();
            Logger.logWarn(message);
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.logWarn("Can't get Advertising ID by " + GooglePlayServicesNotAvailableException.class.getName());
        } catch (RuntimeException e) {
            Logger.logWarn("Can't get Advertising ID by " + e.getClass().getName());
        }

        // Starting from empty rather than null lets the caller's TextUtils.isEmpty check treat a
        // failed lookup as a missing ID.
        String advertisingId = "";
        if (adInfo != null) {
            advertisingId = adInfo.getId();
        }

        Logger.logDebug("Advertising ID is " + advertisingId);
        return advertisingId;
    }

}
