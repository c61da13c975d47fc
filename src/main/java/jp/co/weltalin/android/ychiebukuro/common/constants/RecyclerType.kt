/*
 * Maps RecyclerView row types to integer codes and back. fromCode falls back to BODY for any
 * unknown code, so fromCode(5) yields BODY.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants

/**
 * RecyclerViewの列タイプを示す列挙型。
 *
 * [HEADER], [FOOTER], [BODY]の3種類
 *
 * int値とのマッピング情報の提供も行う
 */
enum class RecyclerType(val code: Int) {
    HEADER(0),
    FOOTER(1),
    BODY(2),;

    companion object {
        /**
         * int値に対応するタイプを返します。該当するものがない場合は[BODY]を返します。
         */
        fun fromCode(code: Int): RecyclerType =
            values().find { it.code == code } ?: BODY
    }
}
