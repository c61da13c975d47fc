/*
 * Inflates feed_row_container into a FeedFrameLayout and exposes view lookups through HasViews.
 * build creates the instance and calls onFinishInflate, which inflates the layout only on its
 * first call and then notifies the private helper.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Inflates feed_row_container. It implements only HasViews and assigns no view fields.
 */
public final class FeedRowLayout extends FeedFrameLayout
        implements HasViews {

    private boolean initialized = false;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    public FeedRowLayout(Context context) {
        super(context);
        init_();
    }

    public static FeedFrameLayout build(Context context) {
        FeedRowLayout instance = new FeedRowLayout(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a repeated onFinishInflate, from build and later from the framework, from
        // adding a second copy of the layout.
        if (!this.initialized) {
            this.initialized = true;
            inflate(getContext(), R.layout.feed_row_container, this);
            this.helper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps helper in as the current static notifier and restores the previous one straight
        // away.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(this.helper);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
