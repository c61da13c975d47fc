/*
 * Reads device identifiers for ad use. getAdvertisingInfo fetches the advertising-ID record
 * through Google Play services, and getAdId and isOptOut then read the ID and the
 * limit-ad-tracking flag from that record. getAndroidId reads ANDROID_ID from secure settings and
 * substitutes a fixed constant when none comes back. Lookup failures are logged rather than
 * thrown, so callers must check for a null Info before passing it on.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdUtil {
    /**
     *
     * @param context Application or Activity
     * @return AdvertisingIdInfo
     */
    public static AdvertisingIdClient.Info getAdvertisingInfo(final Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            return adInfo;
        } catch (RuntimeException e) {
            Logger.logWarning("Can't get Advertising ID by " + e.getClass().getName());
        } catch (GooglePlayServicesRepairableException e) {
            Logger.logWarning("Can't get Advertising ID by " + GooglePlayServicesRepairableException.class.getName());
        } catch (IOException e) {
            Logger.logWarning("Can't get Advertising ID by " + e.getClass().getName());
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.logWarning("Can't get Advertising ID by " + GooglePlayServicesNotAvailableException.class.getName());
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(final Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // When the settings lookup yields null, a fixed constant is logged as a dummy and returned
        // instead, so this method never returns null.
        if (isNull(androidId)) {
            Logger.logWarning("Use Dummy ANDROID_ID when executing on emulator");
            androidId = "9774d56d682e549c";
        }
        Logger.logDebug("ANDROID_ID is : " + androidId);
        return androidId;
    }

    /**
     * Both readers dereference adInfo directly and throw NullPointerException on null, so a null
     * result from getAdvertisingInfo must be filtered out first.
     */
    public static boolean isOptOut(final AdvertisingIdClient.Info adInfo) {
        final boolean optout = adInfo.isLimitAdTrackingEnabled();
        Logger.logDebug("optout is : " + optout);
        return optout;
    }

    public static String getAdId(final AdvertisingIdClient.Info adInfo) {
        final String adId = adInfo.getId();
        Logger.logDebug("Advertising ID is : " + adId);
        return adId;
    }

    private static boolean isNull(final String androidId) {
        return androidId == null;
    }

}
