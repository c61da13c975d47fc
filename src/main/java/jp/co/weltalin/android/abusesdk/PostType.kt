/*
 * The two text kinds, with ordinal 0 for QUESTION and 1 for ANSWER.
 */
package jp.co.weltalin.android.abusesdk

/**
 * 予測するテキストの種類
 */
enum class PostType {
    QUESTION,
    ANSWER,
}
