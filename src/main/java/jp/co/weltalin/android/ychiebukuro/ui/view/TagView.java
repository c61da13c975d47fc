/*
 * Chip-style tag that shows either a category name or the all-categories label, with the count
 * always hidden. The selected state turns the text white and swaps the background drawable. The
 * subclass binds the fields after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

public class TagView extends FrameLayout {
  LinearLayout container;
  TextView titleView;
  TextView countView;

  public TagView(Context context) {
    super(context);
  }

  /**
   * Both bind and setAllCategory hide countView, and nothing in this class shows it again.
   */
  public void bind(CategoryBean bean, boolean selected) {
    titleView.setText(bean.getCategory());
    countView.setVisibility(GONE);
    setColor(selected);
  }

  public void setAllCategory(boolean selected) {
    titleView.setText(R.string.tag_all_categories);
    countView.setVisibility(GONE);
    setColor(selected);
  }

  /**
   * The count gets the same color as the title, so the two match if the count is ever made
   * visible.
   */
  private void setColor(boolean selected) {
    titleView.setTextColor(ContextCompat.getColor(getContext(),
        selected ? R.color.white : R.color.tag_text));
    countView.setTextColor(ContextCompat.getColor(getContext(),
        selected ? R.color.white : R.color.tag_text));
    container.setBackgroundResource(selected ?
        R.drawable.tag_background_selected : R.drawable.tag_background_normal);
  }
}
