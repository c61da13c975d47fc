/*
 * Shows an EditText's current length next to a maximum, with the count black when the validator
 * accepts the length and red otherwise. watchLength paints the count once right away and then
 * repaints it after every edit. setMax fills the separate max label using the same format string.
 * The subclass binds the fields after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * 文字数カウントを表示するクラス
 */
public class TextCountView extends FrameLayout {
  TextView countView;
  TextView maxView;

  public TextCountView(Context context) {
    super(context);
  }

  public TextCountView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextCountView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  /**
   * The first paint uses the text present at call time. After that, the watcher repaints after
   * each change. For example, with Range(1,140), length 0 is red, 1 to 140 is black and 141 is
   * red. Each call adds another watcher to the EditText.
   */
  public void watchLength(final EditText editText, final Validator validator) {
    final int length = editText.getText().length();
    countView.setText(getContext().getString(R.string.text_count_number, length));
    countView.setTextColor(validator.accepts(length) ? Color.BLACK : Color.RED);

    editText.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        final int length = s.length();
        countView.setText(getContext().getString(R.string.text_count_number, length));
        countView.setTextColor(validator.accepts(length) ? Color.BLACK : Color.RED);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }
    });
  }

  /**
   * Uses the same number format as the count, so the two labels look the same.
   */
  public void setMax(int max) {
    maxView.setText(getContext().getString(R.string.text_count_number, max));
  }

  /**
   * The only input is the length, so a validator cannot look at the text content.
   */
  public static interface Validator {
    boolean accepts(int length);
  }

  /**
   * Accepts lengths inclusive at both ends. If min is greater than max, no length is accepted.
   */
  public static class Range implements Validator {
    private final int min;
    private final int max;

    public Range(int min, int max) {
      this.min = min;
      this.max = max;
    }

    @Override
    public boolean accepts(int length) {
      return length >= min && length <= max;
    }
  }
}
