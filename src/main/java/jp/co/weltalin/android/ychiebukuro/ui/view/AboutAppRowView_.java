/*
 * Builds an AboutAppRowView from its row layout. create constructs the view, whose constructor
 * registers it with the view's own notifier, then calls onFinishInflate. That call inflates the
 * layout into the view once and fires the notifier, so onViewChanged can look up the title and
 * description text views.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutAppRowView_
    extends AboutAppRowView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a repeated onFinishInflate call from inflating a second copy of the layout into the
     * row.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public AboutAppRowView_(Context context) {
        super(context);
        initAnnotations();
    }

    public static AboutAppRowView create(Context context) {
        AboutAppRowView_ instance = new AboutAppRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_about_app_row, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this view's notifier current only while registering, then restores the previous one,
     * so the listener lands on this view's notifier alone.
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
        titleView = (TextView) hasViews.internalFindViewById(R.id.row_about_app_title);
        descriptionView = (TextView) hasViews.internalFindViewById(R.id.row_about_app_description);
    }

}
