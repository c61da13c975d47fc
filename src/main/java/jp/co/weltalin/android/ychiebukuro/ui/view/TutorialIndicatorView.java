/*
 * Page indicator made of non-interactive radio buttons, one per page. setCount rebuilds them, and
 * setCurrentPosition checks the button for the current page, clamping positions that fall outside
 * the range.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.weltalin.android.ychiebukuro.R;

public class TutorialIndicatorView extends RadioGroup {
    private int count;

    public TutorialIndicatorView(Context context) {
        super(context);
    }

    public void setCount(int count) {
        this.count = count;
        removeAllViews();

        for(int i=0; i<count; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setFocusable(false);
            radioButton.setClickable(false);
            radioButton.setButtonDrawable(R.drawable.tutorial_indicator_button);
            addView(radioButton);
        }
        // -1 is clamped to 0, so the first dot starts checked whenever count is positive.
        setCurrentPosition(-1);
    }

    public void setCurrentPosition(int position) {
        // With count 4, position 7 becomes 3 and -2 becomes 0; with count 0 it becomes -1 and
        // nothing is checked.
        if (position >= count) {
            position = count - 1;
        }
        if (position < 0){
            position = (count > 0) ? 0 : -1;
        }
        if (position >= 0 && position < count) {
            RadioButton radioButton = (RadioButton)getChildAt(position);
            radioButton.setChecked(true);
        }
    }

    public TutorialIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets a horizontal, centered layout; the one-argument constructor
        // keeps RadioGroup's defaults.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }
}
