/*
 * Shows one category as a selectable list row: its name, a line of parent categories built from
 * its path, and a radio button. The row reports and changes its checked state through that radio
 * button. A subclass binds the child view fields after inflation, so setCategory and the Checkable
 * methods need an inflated instance.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

public class RecommendCategoryListItemView extends FrameLayout implements Checkable {
    RadioButton checkBox;
    private Context context;
    TextView nameText;
    TextView parentText;

    public RecommendCategoryListItemView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Checked state lives only in the radio button, so isChecked, setChecked and toggle all
     * delegate to it.
     */
    @Override
    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public void setCategory(CategoryBean category) {
        this.nameText.setText(category.getCategory());
        StringBuilder builder = new StringBuilder();
        // A path of one element has no parents, so the parent line is hidden. For example, the
        // path ["A","B","C"] has length 3, so the loop covers "A" and "B" and leaves out "C".
        int categoriesLength = category.getCategoryPath().length;
        if (categoriesLength > 1) {
            this.parentText.setVisibility(VISIBLE);
            // Every path element except the last one is a parent category
            for (int i = 0; i < categoriesLength - 1; i++) {
                // Empty path entries are skipped, and each kept name is formatted with the
                // separator string before being appended.
                if (!TextUtils.isEmpty(category.getCategoryPath()[i])) {
                    builder.append(this.context.getString(R.string.category_path_separator, category.getCategoryPath()[i]));
                }
            }
            this.parentText.setText(builder.toString());
            return;
        }
        this.parentText.setVisibility(GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        this.checkBox.toggle();
    }
}
