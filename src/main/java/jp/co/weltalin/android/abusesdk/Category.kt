/*
 * Three categories in declared order, with ordinals 0 to 2.
 */
package jp.co.weltalin.android.abusesdk

/**
 * 判定を求めるカテゴリー
 */
enum class Category {
    Adult,
    Fukai,
    Incomp,
}
