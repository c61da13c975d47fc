/*
 * Wraps a single ProgressBar that the subclass binds, and can switch it to indeterminate mode.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * プログレスバーを表示するViewクラス
 */
public class TopFeedProgressBarView extends FrameLayout {
  ProgressBar progressBar;

  public TopFeedProgressBarView(Context context) {
    super(context);
  }

  public void showIndeterminate() {
    progressBar.setIndeterminate(true);
  }
}
