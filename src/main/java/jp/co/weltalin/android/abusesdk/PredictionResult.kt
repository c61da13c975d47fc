/*
 * Public prediction outcome: Appropriate carries nothing, while Abuse holds a list of
 * CategoryProbability values, each sealed subtype overriding one Float probability.
 */
package jp.co.weltalin.android.abusesdk

public sealed class PredictionResult {
    /**
     * A singleton, so every appropriate result is the same instance and compares equal by
     * identity.
     */
    public object Appropriate : PredictionResult()

    /**
     * @param abuseCategories: 各カテゴリーの確率のリスト
     */
    public data class Abuse(
        val abuseCategories: List<CategoryProbability>
    ) : PredictionResult()

    /**
     * 各カテゴリーの確率を保持するクラス。
     */
    public sealed class CategoryProbability(public open val probability: Float) {
        public data class Adult(
            override val probability: Float
        ) : CategoryProbability(probability)
        public data class Fukai(override val probability: Float) : CategoryProbability(probability)
        public data class Incomp(override val probability: Float) : CategoryProbability(probability)
    }
}
