/*
 * Shows a character counter for an EditText in counterView, styling part of the text by whether
 * the length is under 5, from 5 to 2000, or over 2000. bindTo draws the counter once for the
 * current text, then adds a TextWatcher that redraws it after each edit. Validator and
 * RangeValidator define an inclusive length check. counterView is assigned from outside before
 * bindTo may run.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * 質問入力の文字数カウンターをTextViewに表示させる
 */

public class QuestionTextCountView extends FrameLayout {

    /**
     * Assigned from outside this class; null until then.
     */
    TextView counterView;

    public QuestionTextCountView(final Context context) {
        super(context);
    }

    public QuestionTextCountView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionTextCountView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * EditTextの変更を監視し、文字数が変更される毎にTextViewのテキストを更新する
     * @param editText カウント対象のEditText
     * @param validator 文字数範囲判定オブジェクト
     */
    public void bindTo(final EditText editText, final Validator validator) {
        // Drawing the counter right away covers text already present, since the watcher only fires
        // on later edits.
        final int length = editText.getText().length();
        updateCounter(counterView, length);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // do nothing
            }

            // Reads the length after the edit has been applied; the other two callbacks have
            // nothing to do.
            @Override
            public void afterTextChanged(final Editable s) {
                final int length = s.length();
                updateCounter(counterView, length);
            }
        });
    }

    /**
     * 文字数カウンターを更新する
     * @param counter 文字数カウンターを表示するview
     * @param textLen EditTextに入力されている文字数
     */
    private void updateCounter(final TextView counter, final int textLen) {
        // Below 5 characters, the first character of question_text_count_negative is made bold and
        // magenta.
        if (textLen < 5) {
            final SpannableStringBuilder string = new SpannableStringBuilder(getResources().getString(R.string.question_text_count_negative));
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.magenta)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            counter.setText(string);
        } else if (textLen <= 2000) {
            // lenDiff is the number of characters left, and the spans start at index 2, so the
            // formatted string must place the number there. With 1990 characters, lenDiff is 10
            // and the spans cover indexes 2 to 4.
            final int lenDiff = 2000 - textLen;
            final SpannableStringBuilder string = new SpannableStringBuilder(getResources().getString(R.string.question_text_count_under, lenDiff));
            string.setSpan(new StyleSpan(Typeface.BOLD), 2, (Integer.toString(lenDiff).length() + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_count_green)),
                2,
                (Integer.toString(lenDiff).length() + 2),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            counter.setText(string);
        } else {
            // Past the limit, lenDiff counts the excess and the number is expected at index 0;
            // 2015 characters give 15, styled over indexes 0 to 2.
            final int lenDiff = textLen - 2000;
            final SpannableStringBuilder string = new SpannableStringBuilder(getResources().getString(R.string.question_text_count_over, lenDiff));
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, Integer.toString(lenDiff).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.magenta)),
                0,
                Integer.toString(lenDiff).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            counter.setText(string);
        }
    }

    /**
     * 文字数入力範囲判定インターフェース
     */
    public interface Validator {
        /**
         * 入力された文字数が範囲内かどうかを判定するメソッド
         * @param length 文字数
         * @return 範囲内のときtrue そうでないときfalse
         */
        boolean isValid(int length);
    }

    /**
     * 指定した文字数範囲の間かどうかを判定する
     */
    public static class RangeValidator implements Validator {
        private final int minLength;
        private final int maxLength;

        /**
         * Both bounds are inclusive: new RangeValidator(5, 2000) accepts 5 and 2000 but rejects 4
         * and 2001.
         */
        public RangeValidator(final int minLength, final int maxLength) {
            this.minLength = minLength;
            this.maxLength = maxLength;
        }

        @Override
        public boolean isValid(final int length) {
            return (length >= minLength && length <= maxLength);
        }
    }
}
