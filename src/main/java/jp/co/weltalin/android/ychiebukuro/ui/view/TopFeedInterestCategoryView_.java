/*
 * Concrete TopFeedInterestCategoryView that inflates R.layout.view_top_feed_interest_category into
 * itself and binds the flexbox container and title label through the AndroidAnnotations
 * view-changed notifier. create builds the view in code and calls onFinishInflate, which inflates
 * the layout once and notifies. That notification runs onViewChanged, so the fields are set before
 * bind can be called.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TopFeedInterestCategoryView_
    extends TopFeedInterestCategoryView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TopFeedInterestCategoryView_(Context context) {
        super(context);
        init_();
    }

    /**
     * create calls onFinishInflate because an instance built in code is never inflated from XML.
     */
    public static TopFeedInterestCategoryView create(Context context) {
        TopFeedInterestCategoryView_ instance = new TopFeedInterestCategoryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The guard ensures the layout is added only once per instance.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_top_feed_interest_category, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers this instance on its own notifier, then restores the previous current notifier.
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

    /**
     * categoryContainer must be a FlexboxLayout in the layout, or the cast throws.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        categoryContainer = ((FlexboxLayout) hasViews.internalFindViewById(R.id.interestCategoryContainer));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.interestCategoryTitle));
    }
}
