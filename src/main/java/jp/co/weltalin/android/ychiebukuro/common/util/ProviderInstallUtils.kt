/*
 * Updates the device's security provider through Google Play services on the calling thread. A
 * repairable failure posts a system notification that the user can act on. If Play services is
 * unavailable, the failure is silently ignored.
 */
package jp.co.weltalin.android.ychiebukuro.common.util

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller

object ProviderInstallUtils {
    /**
     * Google Play services を使用して最新の SSL プロバイダをデバイスにインストールします。
     * 修復可能なエラーの場合はエラー通知を表示します。
     *
     * @param context コンテキスト
     */
    @JvmStatic
    fun installProviderIfNeeded(context: Context) {
        try {
            ProviderInstaller.installIfNeeded(context)
        } catch (repairable: GooglePlayServicesRepairableException) {
            // The connection status code chooses which repair notification is shown.
            GoogleApiAvailability.getInstance()
                .showErrorNotification(context, repairable.connectionStatusCode)
        } catch (notAvailable: GooglePlayServicesNotAvailableException) {
            // 何もしない
        }
    }
}
