/*
 * Internal outcome: Success holds three per-category Float probabilities as fields; Canceled
 * carries none.
 */
package jp.co.weltalin.android.abusesdk

internal sealed class PredictionResultInternal {
    data class Success(
        val adultProbability: Float,
        val fukaiProbability: Float,
        val incompProbability: Float,
    ) : PredictionResultInternal()

    object Canceled : PredictionResultInternal()
}
