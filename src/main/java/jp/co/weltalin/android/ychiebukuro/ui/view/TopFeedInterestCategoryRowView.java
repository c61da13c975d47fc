/*
 * Single-row view whose one label is set through setTitle once the subclass has bound it.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 注目カテゴリーの1行分のView
 */
public class TopFeedInterestCategoryRowView extends FrameLayout {
  TextView titleView;

  public TopFeedInterestCategoryRowView(Context context) {
    super(context);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }
}
