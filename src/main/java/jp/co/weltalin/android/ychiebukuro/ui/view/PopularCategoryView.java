/*
 * Builds a list of tappable category labels from the parallel arrays in CategoryConstants and
 * reports the tapped one as a CategoryBean to a single optional listener. container is assigned
 * from outside before populate runs.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.CategoryConstants;

public class PopularCategoryView extends FrameLayout {

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryBean categoryBean);
    }

    LinearLayout container;

    private OnCategoryClickListener categoryClickListener;

    public PopularCategoryView(final Context context) {
        super(context);
    }
    public void populate() {
        // Clearing first keeps index i equal to the child position, so getChildAt(i) returns the
        // label just inflated; it also stops repeated calls from duplicating rows.
        container.removeAllViews();
        for (int i = 0; i < CategoryConstants.categoryNames.length; i++) {
            inflate(getContext(), R.layout.item_popular_category, container);
            final TextView categoryView = (TextView) container.getChildAt(i);
            categoryView.setText(CategoryConstants.categoryNames[i]);
            // Names and ids are read at the same index, so categoryIds must be at least as long as
            // categoryNames; the other bean fields are zero or null.
            final CategoryBean bean = new CategoryBean(CategoryConstants.categoryNames[i], CategoryConstants.categoryIds[i], 0L, 0, 0, null, null);
            // The listener field is read at click time, so a listener set after populate still
            // receives clicks.
            categoryView.setOnClickListener(v -> {
                if (categoryClickListener != null) {
                    categoryClickListener.onCategoryClick(bean);
                }
            });
        }
    }

    public void setOnClickCategoryListener(final OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

}
