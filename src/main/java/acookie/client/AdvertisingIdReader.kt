/*
 * Adapts Play services' advertising-ID client to GaidInfo. Each getter makes its own read, so the
 * ID and the opt-out come from separate calls.
 */
package acookie.client

import acookie.store.DebugConfig
import acookie.store.GaidInfo
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Reads the advertising ID and its opt-out from Google Play services. Blocks, so it is called off
 * the main thread; without Play services both are null.
 */
class AdvertisingIdReader : GaidInfo {

    override fun getGaid(context: Context): String? = read(context)?.id

    override fun getOptOut(context: Context): Boolean? = read(context)?.isLimitAdTrackingEnabled

    /**
     * Any exception becomes null, so callers see a failed read exactly as a missing value. The
     * failure is logged only when DebugConfig.enabled is true.
     */
    private fun read(context: Context): AdvertisingIdClient.Info? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: Exception) {
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", "Failed to get advertising ID")
            null
        }
    }
}
