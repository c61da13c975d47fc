package jp.co.weltalin.android.abusesdk

import android.content.Context

internal class TextEncoder(context: Context) {
    companion object {
        private const val MAX_LENGTH = 400
    }

    /**
     * Each line is key, tab, integer id; a later duplicate key overwrites an earlier one.
     */
    private val encodeMapping =
        context.resources.assets.open("enc_dic.txt").bufferedReader().use { br ->
            br.lineSequence()
                .map { it.split("\t") }
                .map { it[0] to it[1].toInt() }
                .toMap()
        }

    internal fun encode(inputText: String): IntArray {
        // unknown characters and ids above 4100 map to 1
        val tokens = inputText.take(MAX_LENGTH).map {
            encodeMapping[it.toString()].let { input ->
                if (input == null || input > 4100) {
                    1
                } else {
                    input
                }
            }
        }

        // leading token 3 followed by the encoded characters
        val modifiedTokens = intArrayOf(3) + tokens
        // Pads to MAX_LENGTH + 1 = 401 entries. For example, "ab" gives 3, two ids and 398 zeros.
        val paddings = IntArray(MAX_LENGTH + 1 - modifiedTokens.size) { 0 }

        return modifiedTokens + paddings
    }

    internal fun mask(inputText: String): FloatArray {
        // One 1.0 for the leading token and each character, matching encode's layout.
        val masks = FloatArray(inputText.take(MAX_LENGTH).length + 1) { 1.0f }
        val paddings = FloatArray(MAX_LENGTH + 1 - masks.size) { 0f }

        return masks + paddings
    }
}
