/*
 * Shows a titled block of up to five category rows in a flexbox. Each row reports its category and
 * its 1-based position to the listener taken from the view bean.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import jp.co.weltalin.android.ychiebukuro.bean.TopFeedCategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedInterestCategoryViewBean;

/**
 * 注目カテゴリーのView
 */
public class TopFeedInterestCategoryView extends FrameLayout {
  FlexboxLayout categoryContainer;
  TextView titleView;

  public TopFeedInterestCategoryView(Context context) {
    super(context);
  }

  public void bind(TopFeedInterestCategoryViewBean viewBean) {
    titleView.setText(viewBean.getTitle());
    // The title is updated before this check, but a null or empty list returns early and leaves
    // any earlier rows in place.
    if (viewBean.getCategories() == null || viewBean.getCategories().size() == 0) {
      return;
    }
    categoryContainer.removeAllViews();
    // At most five rows are shown. position is 1-based, so index 0 is reported as 1.
    for (int i = 0, size = Math.min(viewBean.getCategories().size(), 5); i < size; i++) {
      final int position = i + 1;
      final TopFeedCategoryBean topFeedCategoryBean = viewBean.getCategories().get(i);
      final TopFeedInterestCategoryRowView row = TopFeedInterestCategoryRowView_.create(getContext());
      row.setTitle(topFeedCategoryBean.getCategory().getCategory());
      // A null listener gives each row a null click listener, so the rows stay inert.
      final OnCategoryClickListener listener = viewBean.getOnClickCategoryListener();
      row.setOnClickListener(listener == null ? null : v -> listener
          .onItemClick(topFeedCategoryBean, position));
      categoryContainer.addView(row);
    }
  }

  public interface OnCategoryClickListener {
    void onItemClick(TopFeedCategoryBean topFeedCategoryBean, int position);
  }
}
