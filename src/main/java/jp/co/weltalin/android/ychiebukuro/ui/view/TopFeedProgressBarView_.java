/*
 * Concrete TopFeedProgressBarView that inflates R.layout.view_top_feed_progress_bar into itself
 * and binds the progress bar through the AndroidAnnotations view-changed notifier. create builds
 * the view in code and calls onFinishInflate, which inflates the layout once and notifies. That
 * notification runs onViewChanged to set progressBar, which showIndeterminate needs.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TopFeedProgressBarView_
    extends TopFeedProgressBarView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TopFeedProgressBarView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The explicit onFinishInflate call is what binds progressBar for an instance built in code.
     */
    public static TopFeedProgressBarView create(Context context) {
        TopFeedProgressBarView_ instance = new TopFeedProgressBarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Repeated calls skip inflation because of the flag.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_top_feed_progress_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Points registration at this instance's notifier, then puts the previous notifier back.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
    }
}
