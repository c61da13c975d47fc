/*
 * Turns a question title that opens with a bracketed 「…」 segment into a category label built from
 * the string resource question_category_prefix. Any other title yields an empty string.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.ychiebukuro.R;

public class CategoryTitleFormatter {
    /**
     * タイトルの「」内の文字列を抽出して整形する.
     * @param title タイトル
     * @return 整形後の文字列（抽出できない場合は空文字）
     */
    public static String format(Context context, String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }

        String matchedStr = "";
        // The whole title must start with 「, contain 」 and have at least one character after it.
        // For example, 「料理」について gives 料理. 「料理」 alone does not match. Because .+ is greedy,
        // 「a」b「c」d captures a」b「c.
        if (title.matches("「(.+)」.+")) {
            matchedStr = title.replaceFirst("「(.+)」.+", "$1");
        }

        if (TextUtils.isEmpty(matchedStr)) {
            return "";
        }

        return context.getString(R.string.question_category_prefix, matchedStr);
    }
}
