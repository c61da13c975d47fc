/*
 * Two outcomes: onSuccess takes nothing, and onError receives the failure as a Throwable.
 */
package jp.co.weltalin.android.abusesdk

/**
 * 初期化 (モデルと辞書の読み込み) の結果を受け取る
 */
interface AbusePredictorInitializeListener {
    fun onSuccess()
    fun onError(throwable: Throwable)
}
