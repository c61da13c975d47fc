/*
 * A tappable item showing a title from a string resource and, when given, a category name. Its
 * fields are assigned by a subclass after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

/**
 * カテゴリアイテムのOverwrap用ビュー.
 */
public class ChangeCategoryItemView extends FrameLayout {

    LinearLayout container;

    TextView categoryText;

    TextView titleText;

    public ChangeCategoryItemView(Context context) {
        super(context);
    }

    public void setCategory(CategoryBean category) {
        // A null category hides the category text rather than clearing it.
        if (category == null) {
            categoryText.setVisibility(GONE);

        } else {
            categoryText.setVisibility(VISIBLE);
            categoryText.setText(category.getCategory());
        }
    }

    /**
     * Sends clicks to the inner container instead of this view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        container.setOnClickListener(listener);
    }

    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }
}
