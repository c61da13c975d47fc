/*
 * A SwipeRefreshLayout that asks an app-supplied discriminator whether its content can still
 * scroll up, instead of checking a single child.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * リスト等が子に一個の場合しか想定していない{@link SwipeRefreshLayout}を、
 * 複数の子をもった場合でも対応するために実装したもの。
 * {@link ScrollUpDiscriminator}を使用して、アプリケーション側の判定を使用している。
 */
public class MultiChildSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * MultiChildSwipeRefreshLayoutが、アプリケーション側に状態を問い合わせるためのインターフェース。
     */
    public interface ScrollUpDiscriminator {
        /**
         * さらに上にスクロールすることができる場合、trueを返す。
         */
        boolean canScrollUp();
    }

    private ScrollUpDiscriminator discriminator;

    public MultiChildSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true tells SwipeRefreshLayout the content can scroll up, which blocks the refresh
     * gesture. With no discriminator set, the pull gesture never starts a refresh; it starts one
     * only when the discriminator answers false.
     */
    @Override
    public boolean canChildScrollUp() {
        return discriminator == null || discriminator.canScrollUp();
    }

    public void setScrollUpDiscriminator(ScrollUpDiscriminator discriminator) {
        this.discriminator = discriminator;
    }
}
