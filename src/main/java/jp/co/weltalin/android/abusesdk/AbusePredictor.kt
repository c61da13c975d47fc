/*
 * Screens post text for abuse: it skips short text and is switched off by a persisted disable
 * flag, otherwise it delegates scoring to the internal predictor and compares each category's
 * probability with caller-supplied thresholds. Results arrive through a callback. Repeated abuse
 * verdicts raise an in-memory counter that eventually sets the persisted flag, which stops later
 * inspection.
 */
package jp.co.weltalin.android.abusesdk

import android.content.Context
import androidx.lifecycle.Lifecycle

class AbusePredictor internal constructor(
    private val abusePredictorInternal: AbusePredictorInternal,
    private val thresholds: AbuseThresholds,
    private val randomGenerator: RandomGenerator,
    private val abusePredictPreferences: AbusePredictPreferences
) {
    /**
     * Public entry point that builds the default internal predictor, random generator and
     * preference store.
     */
    constructor(
        lifecycle: Lifecycle,
        context: Context,
        thresholds: AbuseThresholds,
    ) : this(
        AbusePredictorInternal(lifecycle),
        thresholds,
        RandomGenerator.create(),
        DefaultAbusePredictPreferences(context),
    )

    companion object {
        fun isDisabled(context: Context): Boolean = isDisabled(DefaultAbusePredictPreferences(context))

        internal fun isDisabled(preferences: AbusePredictPreferences): Boolean =
            preferences.isDisabled()
    }

    @JvmOverloads
    fun initialize(context: Context, listener: AbusePredictorInitializeListener? = null) {
        abusePredictorInternal.initialize(context, listener)
    }

    fun predict(
        postType: PostType,
        inputText: String,
        category: List<Category>,
        onResult: (PredictionResult) -> Unit
    ) {
        // Skipped text gets Appropriate at once through the callback, without any call to the
        // internal predictor.
        if (!shouldInspect(postType, inputText)) {
            onResult(PredictionResult.Appropriate)
            return
        }

        abusePredictorInternal.predictAsync(postType, inputText) { result ->
            if (result is PredictionResultInternal.Success) {

                val category2List = listOf(
                    PredictionResult.CategoryProbability.Adult(result.adultProbability),
                    PredictionResult.CategoryProbability.Fukai(result.fukaiProbability),
                    PredictionResult.CategoryProbability.Incomp(result.incompProbability)
                )

                // A category is reported only if the caller requested it and its probability is
                // strictly above its threshold; for example, adult 0.8 against threshold 0.8 is
                // not flagged.
                val ret = category2List.filter { category2 ->
                    when (category2) {
                        is PredictionResult.CategoryProbability.Adult -> category.contains(Category.Adult) && category2.probability > thresholds.adult
                        is PredictionResult.CategoryProbability.Fukai -> category.contains(Category.Fukai) && category2.probability > thresholds.fukai
                        is PredictionResult.CategoryProbability.Incomp -> category.contains(Category.Incomp) && category2.probability > thresholds.incomp
                    }
                }

                val predictionResult =
                    if (ret.isEmpty()) PredictionResult.Appropriate else PredictionResult.Abuse(ret)

                // Once the count reaches 100, the disable flag is stored, so shouldInspect returns
                // false from then on and every later call yields Appropriate, even on new
                // instances reading the same preferences.
                if (predictionResult is PredictionResult.Abuse) {
                    // 不適切判定が累計100回になったらDisableする
                    abuseCount++
                    if (100 <= abuseCount) {
                        abusePredictPreferences.setDisabled(true)
                    }
                }

                // Only Success results reach onResult; any other result sends no callback.
                onResult(predictionResult)
            } else if (result == PredictionResultInternal.Canceled) {
                // キャンセルされた場合はリザルトを送らない
            }
        }
    }

    private fun shouldInspect(postType: PostType, inputText: String): Boolean {
        return (inputText.length > getLengthThreshold(postType)) && !abusePredictPreferences.isDisabled();
    }

    /**
     * The random offset is drawn again on every call; if next() returns 5, a question must exceed
     * 35 characters.
     */
    private fun getLengthThreshold(postType: PostType): Int {
        return when (postType) {
            PostType.QUESTION -> (30 + randomGenerator.next())
            PostType.ANSWER -> (15 + randomGenerator.next())
        }
    }

    /**
     * Lives only in this instance and starts at zero for each new predictor.
     */
    private var abuseCount = 0

    data class AbuseThresholds(
        val adult: Double,
        val fukai: Double,
        val incomp: Double,
    )
}
