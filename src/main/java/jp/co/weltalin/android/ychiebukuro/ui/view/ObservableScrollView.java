/*
 * A NestedScrollView that forwards every scroll change to one optional OnScrollChangedListener,
 * after the base class has handled it. BottomReachedListener is a ready-made listener that
 * measures how close the visible bottom is to the end of the first child and calls onBottomReached
 * when it is within a threshold.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * スクロール位置に連動イベントを発生させるScrollView
 */
public class ObservableScrollView extends NestedScrollView {

    /**
     * 指定した位置までスクロールしたらイベントを発火するリスナー
     */
    public abstract static class BottomReachedListener implements OnScrollChangedListener {

        /**
         * Distance in pixels from the end of the content within which onBottomReached fires.
         */
        private final int threshold;

        /**
         * @param threshold リストの最下部からの距離(px)
         */
        public BottomReachedListener(final int threshold) {
            this.threshold = threshold;
        }

        @Override
        public void onScrollChanged(final NestedScrollView scrollView, final int l, final int t, final int oldl, final int oldt) {
            // Only the first child is measured; with no child, nothing happens.
            final View view = scrollView.getChildAt(0);
            if (view == null) return;

            // t is the scroll offset, so adding the view height gives the y of the visible bottom
            // edge. With t 1500, height 800, child height 2400 and threshold 200, 2300 >= 2200
            // fires. It fires again on each scroll event while the condition holds.
            final int scrollY = t + scrollView.getHeight();
            if (scrollY >= view.getHeight() - threshold) {
                onBottomReached();
            }
        }

        public abstract void onBottomReached();
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(final NestedScrollView scrollView, final int l, final int t, final int oldl, final int oldt);
    }

    /**
     * Only one listener is held; setting another replaces it, and null turns forwarding off.
     */
    private OnScrollChangedListener scrollListener;

    public ObservableScrollView(final Context context) {
        super(context);
    }

    public ObservableScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(final OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
