/*
 * Tutorial grid cell that shows a category name; TutorialCategoryView_ assigns its text fields
 * after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.bean.TutorialGridContentsBean;

public class TutorialCategoryView extends FrameLayout {

    TextView titleText;

    TextView descriptionText;

    public TutorialCategoryView(Context context) {
        // The constructors chain down to the three-argument form with null attributes and style 0.
        this(context, null);
    }

    /**
     * Only the title is set; descriptionText keeps whatever the layout defines.
     */
    public void setTutorialContentsGridBean(TutorialGridContentsBean bean) {
        titleText.setText(bean.getCategoryName());
    }

    public TutorialCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
