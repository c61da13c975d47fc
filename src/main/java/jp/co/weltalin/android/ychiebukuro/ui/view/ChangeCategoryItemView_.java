/*
 * Builds a ChangeCategoryItemView from its layout. create constructs the item, registering it with
 * its own notifier, and calls onFinishInflate. That call inflates the layout into the view once
 * and fires the notifier, so onViewChanged fills the container, title and category text fields.
 * Those fields must be set before setOnClickListener, setTitle or setCategory run.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeCategoryItemView_
    extends ChangeCategoryItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a repeated onFinishInflate from inflating a second copy of the layout.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public ChangeCategoryItemView_(Context context) {
        super(context);
        initAnnotations();
    }

    /**
     * Calling onFinishInflate here is what inflates and binds the item; the constructor alone
     * leaves every field null.
     */
    public static ChangeCategoryItemView create(Context context) {
        ChangeCategoryItemView_ instance = new ChangeCategoryItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_change_category_item, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers with this view's notifier by making it current briefly, then restoring the
     * previous one.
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
        container = (LinearLayout) hasViews.internalFindViewById(R.id.item_change_category_container);
        titleText = (TextView) hasViews.internalFindViewById(R.id.item_change_category_title_text);
        categoryText = (TextView) hasViews.internalFindViewById(R.id.item_change_category_text);
    }

}
