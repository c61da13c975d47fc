/*
 * Creates SearchHistoryRowView instances from code and binds their child views. build constructs
 * the row, which registers it with its own notifier, and then calls onFinishInflate; that inflates
 * view_search_history_row into the frame and triggers onViewChanged, where each child is found by
 * id and assigned to the parent's fields. Only a Context constructor exists, so without build the
 * caller must call onFinishInflate itself before using any setter.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class SearchHistoryRowView_
    extends SearchHistoryRowView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated and bound once even if it is
     * called again.
     */
    private boolean initialized_ = false;
    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

    public SearchHistoryRowView_(Context context) {
        super(context);
        init_();
    }

    public static SearchHistoryRowView build(Context context) {
        SearchHistoryRowView_ instance = new SearchHistoryRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), R.layout.view_search_history_row, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in injector_ only while registering, then restores whatever notifier was current
        // before.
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
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.iconView));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.titleText));
        subtitleText = ((TextView) hasViews.internalFindViewById(R.id.subtitleText));
        actionIcon = ((ImageView) hasViews.internalFindViewById(R.id.actionIcon));
        suggestRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.suggestRow));
        separatorRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.separatorRow));
        separatorText = ((TextView) hasViews.internalFindViewById(R.id.separatorText));
    }

}
