/*
 * Creates SearchResultListItemView instances from code and wires their child views. The
 * constructor registers this view with its own OnViewChangedNotifier; build then calls
 * onFinishInflate, which on first call inflates view_search_result_list_item into the frame and
 * notifies, so onViewChanged assigns each child found by id to the parent's fields. Calling bind
 * before that step leaves those fields null.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class SearchResultListItemView_
    extends SearchResultListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from adding the layout again.
     */
    private boolean initialized_ = false;
    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

    public SearchResultListItemView_(Context context) {
        super(context);
        init_();
    }

    public static SearchResultListItemView build(Context context) {
        SearchResultListItemView_ instance = new SearchResultListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), R.layout.view_search_result_list_item, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is put back after registering, so only injector_ holds this view
        // as a listener.
        OnViewChangedNotifier previousInjector_ = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names and ids differ here: titleText is bound to R.id.title and moreButton to
        // R.id.more.
        baIcon = ((ImageView) hasViews.internalFindViewById(R.id.baIcon));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.title));
        thumbnail = ((ImageView) hasViews.internalFindViewById(R.id.thumbnail));
        statusText = ((TextView) hasViews.internalFindViewById(R.id.status));
        dateText = ((TextView) hasViews.internalFindViewById(R.id.date));
        viewCountText = ((TextView) hasViews.internalFindViewById(R.id.view_count));
        answerCountText = ((TextView) hasViews.internalFindViewById(R.id.answer_count));
        voteCountText = ((TextView) hasViews.internalFindViewById(R.id.vote_count));
        moreButton = ((ImageView) hasViews.internalFindViewById(R.id.more));
        categoryText = ((TextView) hasViews.internalFindViewById(R.id.category));
    }

}
