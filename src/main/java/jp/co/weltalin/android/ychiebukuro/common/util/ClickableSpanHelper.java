/*
 * Turns text into a SpannableString in which every match of each supplied regular expression is
 * clickable and reports that expression's integer key to a listener.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClickableSpanHelper {

    public static SpannableString createClickableText(String text, SparseArray<String> patterns,
                                                      OnSpanClickListener listener) {
        SpannableString spanText = new SpannableString(text);
        // Each SparseArray key is the value reported on click and its value is the pattern;
        // matches of different patterns may overlap and both spans stay. E.g. {7: "\d+"} on
        // "a12b3" gives spans over 12 and 3, each reporting 7.
        for (int i = 0, n = patterns.size(); i < n; i++) {
            int position = patterns.keyAt(i);
            String regexp = patterns.get(position);
            // Patterns are compiled on every call; an invalid expression throws
            // PatternSyntaxException.
            Pattern pattern = Pattern.compile(regexp);
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                TextClickSpan span = new TextClickSpan(position, listener);
                spanText.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanText;
    }

    private static class TextClickSpan extends ClickableSpan {

        private int position;
        private OnSpanClickListener listener;

        private TextClickSpan(int position, OnSpanClickListener listener) {
            this.position = position;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // A null listener leaves the span clickable but without effect.
            if (listener != null) {
                listener.onSpanClick(position);
            }
        }
    }

    public interface OnSpanClickListener {
        void onSpanClick(int position);
    }
}
