/*
 * Concrete TagView that inflates R.layout.view_tag into itself and binds the container, title and
 * count fields by id through the AndroidAnnotations view-changed notifier. The constructor
 * registers the instance as a listener. onFinishInflate inflates the layout and notifies, which
 * runs onViewChanged. create is the entry point for building the view in code.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TagView_
    extends TagView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TagView_(Context context) {
        super(context);
        init_();
    }

    /**
     * No XML inflation takes place for an instance built in code, so create calls onFinishInflate
     * itself. Without that call, the fields stay null and bind throws.
     */
    public static TagView create(Context context) {
        TagView_ instance = new TagView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate call from inflating the layout twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tag, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this instance's notifier just for the registration, then restores the previous one
     * so other views' registrations are unaffected.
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
     * titleView is bound to R.id.text and countView to R.id.count. The casts fail if the layout
     * uses other view types.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.text));
        countView = ((TextView) hasViews.internalFindViewById(R.id.count));
    }
}
