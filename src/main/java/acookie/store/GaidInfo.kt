/*
 * AdvertisingIdReader implements this; its two getters each make a separate blocking read.
 */
package acookie.store

import android.content.Context

/**
 * The device's advertising ID and its opt-out setting; null when they can't be read.
 */
interface GaidInfo {
    fun getGaid(context: Context): String?
    fun getOptOut(context: Context): Boolean?
}
