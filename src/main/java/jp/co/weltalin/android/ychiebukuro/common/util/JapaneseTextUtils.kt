/*
 * Scans a string one character at a time and returns true at the first character in a Unicode
 * block used for Japanese. Null or empty input yields false.
 */
package jp.co.weltalin.android.ychiebukuro.common.util

object JapaneseTextUtils {
    /**
     * 引数には日本語が含まれているかどうかを判定します。
     *
     * @param input 入力する文字列
     * @return 日本語が含まれていればtrue
     */
    @JvmStatic
    fun containsJapanese(input: String?): Boolean {
        if (input == null) {
            return false
        }
        val length = input.length
        for (i in 0 until length) {
            // The scan checks UTF-16 units, so kanji outside the BMP fall in the surrogate blocks
            // and are not matched.
            val unicodeBlock = Character.UnicodeBlock.of(input[i])
            if (unicodeBlock == Character.UnicodeBlock.HIRAGANA) {
                return true
            }
            if (unicodeBlock == Character.UnicodeBlock.KATAKANA) {
                return true
            }
            // This block also holds fullwidth Latin letters and digits, so "ＡＢＣ" counts as
            // Japanese.
            if (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return true
            }
            if (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return true
            }
            if (unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) {
                return true
            }
        }
        return false
    }
}
