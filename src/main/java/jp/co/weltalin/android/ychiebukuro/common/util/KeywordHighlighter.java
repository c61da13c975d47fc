/*
 * Bolds every case-insensitive occurrence of a keyword in a string; an empty input or keyword
 * returns the input unchanged.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

public class KeywordHighlighter {

    public static CharSequence highlightKeyword(String input, String keyword) {

        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(keyword)) {
            return input;
        }

        SpannableStringBuilder spannable= new SpannableStringBuilder(input);
        // Both strings are lowercased for matching only; spans go on the builder, which keeps the
        // original casing.
        keyword = keyword.toLowerCase();
        input = input.toLowerCase();
        int keywordLen = keyword.length();

        int startPos = 0;
        while (true) {
            int matchPos = input.indexOf(keyword, startPos);
            if (matchPos == -1) {
                break;
            }
            // The search resumes after each match, so matches never overlap: keyword "aa" in "Aaa"
            // bolds only the first two characters.
            startPos = matchPos + keywordLen;

            spannable.setSpan(new StyleSpan(Typeface.BOLD),
                    matchPos, startPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
