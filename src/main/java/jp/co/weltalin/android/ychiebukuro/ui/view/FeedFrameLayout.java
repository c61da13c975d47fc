/*
 * Plain FrameLayout base type for feed rows, built from a Context only.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

public class FeedFrameLayout extends FrameLayout {
    public FeedFrameLayout(Context context) {
        super(context);
    }
}
