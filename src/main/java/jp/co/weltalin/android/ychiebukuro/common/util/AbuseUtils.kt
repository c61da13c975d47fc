/*
 * Wraps the abuse SDK in static helpers. predict turns the SDK's callback API into an RxJava
 * Single, using a category list that depends on the adult flag. The two log helpers flatten a
 * prediction result, or a category pair, into comma-separated strings.
 */
package jp.co.weltalin.android.ychiebukuro.common.util

import io.reactivex.Single
import jp.co.weltalin.android.abusesdk.AbusePredictor
import jp.co.weltalin.android.abusesdk.Category
import jp.co.weltalin.android.abusesdk.PostType
import jp.co.weltalin.android.abusesdk.PredictionResult
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean

/**
 * 不適切表現判定に関するユーティリティ関数を提供するオブジェクト
 */
object AbuseUtils {

    /**
     * 引数で指定された文字列に対して不適切な表現が含まれているかを判定します。<br>
     * 判定結果は戻り値の Single で通知されます。
     *
     * @param abusePredictor AbusePredictor インスタンス
     * @param postType predict に渡す PostType の値
     * @param text predict に渡す文字列引数
     * @param isAdultCategory 大人向け投稿の判定を無視するかどうか
     */
    @JvmStatic
    fun predict(
        abusePredictor: AbusePredictor,
        postType: PostType,
        text: String,
        isAdultCategory: Boolean
    ): Single<PredictionResult> {
        // Fukai and Incomp are always checked. Adult is added only when isAdultCategory is false,
        // so a post in an adult category is never judged as adult.
        val categories = buildList {
            add(Category.Fukai)
            add(Category.Incomp)
            if (!isAdultCategory) {
                add(Category.Adult)
            }
        }

        // Each subscription starts a new prediction, and the Single emits whatever result the SDK
        // callback delivers.
        return Single.create {
            abusePredictor.predict(postType, text, categories) { result ->
                it.onSuccess(result)
            }
        }
    }

    /**
     * PredictionResult.Abuse からログに記録する文字列を生成します。
     */
    @JvmStatic
    fun createAbuseLogValue(predictionResult: PredictionResult.Abuse): String {
        // The when covers all three CategoryProbability kinds and keeps list order, so Adult
        // followed by Fukai yields "adult,unpleasant".
        return predictionResult.abuseCategories.joinToString(",") { category ->
            when (category) {
                is PredictionResult.CategoryProbability.Adult -> "adult"
                is PredictionResult.CategoryProbability.Fukai -> "unpleasant"
                is PredictionResult.CategoryProbability.Incomp -> "insubstantial"
            }
        }
    }

    /**
     * カテゴリID(カテゴリID、サブカテゴリID)からログに記録する文字列を生成します。
     * null のカテゴリは含めません。
     */
    @JvmStatic
    fun createCategoryIdLogValue(category: CategoryBean?, subCategory: CategoryBean?): String {
        return listOfNotNull(category, subCategory)
            .map { it.didValue }
            .joinToString(",")
    }
}
