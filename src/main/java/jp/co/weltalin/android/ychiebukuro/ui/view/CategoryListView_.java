/*
 * Builds a CategoryListView from its row layout. create constructs the row, whose constructor
 * registers it with its own notifier, then calls onFinishInflate. That call inflates the layout
 * once and fires the notifier, so onViewChanged can fill the title, radio button and container
 * fields.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryListView_
    extends CategoryListView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a repeated onFinishInflate from inflating another copy of the layout.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public CategoryListView_(Context context) {
        super(context);
        initAnnotations();
    }

    /**
     * With only a Context constructor, rows are made here. The explicit onFinishInflate call is
     * what inflates and binds each row before it is returned.
     */
    public static CategoryListView create(Context context) {
        CategoryListView_ instance = new CategoryListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_category_list_row, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps this view's notifier in only while registering and restores the previous one
     * afterwards.
     */
    private void initAnnotations() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.row_category_list_title);
        checkBox = (RadioButton) hasViews.internalFindViewById(R.id.row_category_list_radio);
        container = (View) hasViews.internalFindViewById(R.id.row_category_list_container);
    }

}
