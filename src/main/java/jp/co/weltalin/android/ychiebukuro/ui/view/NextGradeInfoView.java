/*
 * Shows three progress bars with matching labels, filled from a ProfileStats bean by
 * setNextGradeInfoBean. The bar and label fields are assigned from outside this class before that
 * method may be called. Each of the three pairs is handled the same way, comparing a current value
 * against a target.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileStats;

/**
 * 次の称号取得レベルの進捗を表示するView
 */
public class NextGradeInfoView extends FrameLayout {
    /**
     * Package-private so a subclass can assign them after inflation; they are null until then.
     */
    ProgressBar firstProgress;
    ProgressBar secondProgress;
    ProgressBar thirdProgress;

    TextView firstLabel;
    TextView secondLabel;
    TextView thirdLabel;

    public NextGradeInfoView(final Context context) {
        super(context);
    }

    public NextGradeInfoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGradeInfoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNextGradeInfoBean(final ProfileStats bean) {
        // While the value is below the target, the bar shows value out of target and the label is
        // formatted with the remaining amount; for example value 3 and target 10 give a bar at
        // 3/10 and a label formatted with 7.
        if (bean.getFirstValue() < bean.getFirstTarget()) {
            firstProgress.setMax(bean.getFirstTarget());
            firstProgress.setProgress(bean.getFirstValue());

            firstLabel.setText(getContext().getString(R.string.next_grade_q1, bean.getFirstTarget() - bean.getFirstValue()));
        } else {
            // When the value meets or passes the target, max and progress are both set to 1 so the
            // bar reads full, and a label with no count is used instead.
            firstProgress.setMax(1);
            firstProgress.setProgress(1);

            firstLabel.setText(getContext().getString(R.string.next_grade_q1_max));
        }

        if (bean.getSecondValue() < bean.getSecondTarget()) {
            secondProgress.setMax(bean.getSecondTarget());
            secondProgress.setProgress(bean.getSecondValue());

            secondLabel.setText(getContext().getString(R.string.next_grade_q2, bean.getSecondTarget() - bean.getSecondValue()));
        } else {
            secondProgress.setMax(1);
            secondProgress.setProgress(1);

            secondLabel.setText(getContext().getString(R.string.next_grade_q1_max));
        }

        if (bean.getThirdValue() < bean.getThirdTarget()) {
            thirdProgress.setMax(bean.getThirdTarget());
            thirdProgress.setProgress(bean.getThirdValue());

            thirdLabel.setText(getContext().getString(R.string.next_grade_q3, bean.getThirdTarget() - bean.getThirdValue()));
        } else {
            thirdProgress.setMax(1);
            thirdProgress.setProgress(1);

            thirdLabel.setText(getContext().getString(R.string.next_grade_q1_max));
        }
    }
}
