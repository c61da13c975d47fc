/*
 * A list row showing a category name with a radio button whose visibility follows the mode passed
 * to bind. Its view fields are assigned by a subclass after inflation, so bind and setChecked need
 * that done first.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

/**
 * カテゴリ風のリストのItemView.
 */
public class CategoryListView extends FrameLayout {
    TextView titleView;
    RadioButton checkBox;
    public static enum RadioBox {
        PROPER, ALL, NONE
    }
    View container;

    public CategoryListView(Context context) {
        super(context);
    }

    /**
     * PROPER shows the radio only for a category whose children list is empty, so a category with
     * two children gets none. ALL always shows it and NONE hides it.
     */
    public void bind(CategoryBean category, RadioBox box) {
        switch (box) {
            case PROPER:
                if (category.getChildren().isEmpty()) {
                    checkBox.setVisibility(VISIBLE);
                } else {
                    checkBox.setVisibility(GONE);
                }
                break;
            case ALL:
                checkBox.setVisibility(VISIBLE);
                break;
            case NONE:
            default:
                checkBox.setVisibility(GONE);
                break;
        }
        titleView.setText(category.getCategory());
    }

    public void setChecked(boolean selected) {
        checkBox.setChecked(selected);
    }

}
