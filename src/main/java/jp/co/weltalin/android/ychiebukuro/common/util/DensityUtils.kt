package jp.co.weltalin.android.ychiebukuro.common.util

import android.content.Context

/**
 * デバイス固有のピクセル密度を考慮したサイズの計算などを提供するオブジェクト。
 */
object DensityUtils {
    /**
     * dp 単位のサイズをデバイスのピクセル密度に応じたピクセル数に変換します(四捨五入)。
     *
     * @param context コンテキスト
     * @param dp dp 単位のサイズ
     * @return ピクセル単位のサイズ
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Adds 0.5 before truncating in order to round. For example, 3dp at density 1.5 is 4.5,
        // which gives 5px.
        return (dp * metrics.density + 0.5f).toInt()
    }
}
