/*
 * Concrete TopFeedInterestCategoryRowView that inflates
 * R.layout.view_top_feed_interest_category_row into itself and binds its title label through the
 * AndroidAnnotations view-changed notifier. Rows are built in code through create, which calls
 * onFinishInflate directly because no XML inflation runs for them. That call inflates the layout
 * once and fires the notifier, and onViewChanged then sets titleView.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TopFeedInterestCategoryRowView_
    extends TopFeedInterestCategoryRowView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TopFeedInterestCategoryRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Without the explicit onFinishInflate call, titleView would stay null and setTitle would
     * throw.
     */
    public static TopFeedInterestCategoryRowView create(Context context) {
        TopFeedInterestCategoryRowView_ instance = new TopFeedInterestCategoryRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a later framework call from inflating a second copy of the layout.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_top_feed_interest_category_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers on this instance's own notifier and then restores whichever notifier was current
     * before.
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
        titleView = ((TextView) hasViews.internalFindViewById(R.id.title));
    }
}
