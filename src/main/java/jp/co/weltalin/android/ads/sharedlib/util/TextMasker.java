/*
 * Masks a string by keeping its first characters and turning each remaining character into an
 * asterisk. Invalid input is logged: empty text comes back unchanged, and a bad start position
 * gives null.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.text.TextUtils;

public final class TextMasker {

    /**
     * 指定文字数以降を*に置換します。文字列が空またはnullの場合、与えられた文字列をそのまま返します。
     * 指定文字数が負の場合、またはテキストの文字数が指定文字数に満たない場合、nullを返します。
     * @param text マスクする文字列
     * @param start text start index to mask
     * @return null or masked text
     */
    public static String maskText(final String text, final int start) {
        if (TextUtils.isEmpty(text)) {
            Logger.logWarning("Failed to mask text. text is empty.");
            return text;
        }
        if (start < 0) {
            Logger.logError("Failed to mask text. start is negative.");
            return null;
        }
        if (text.length() < start) {
            Logger.logError("Failed to mask text. text length is shorter than start num");
            return null;
        }
        // Example: maskText("abcdefgh") keeps "abcde" and returns "abcde***". A start equal to the
        // length masks nothing, and line breaks are not matched by "." so they stay unmasked.
        return text.substring(0, start) + text.substring(start).replaceAll(".", "*");
    }

    public static String maskText(final String text) {
        return maskText(text, 5);
    }
}
