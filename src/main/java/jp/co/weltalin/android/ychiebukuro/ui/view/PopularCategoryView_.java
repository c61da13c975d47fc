/*
 * Subclass of PopularCategoryView that inflates view_popular_category into itself, finds the
 * container and fills it at once, using the AndroidAnnotations notifier. build constructs the view
 * and calls onFinishInflate directly, since a view created with new is never passed to
 * onFinishInflate by an inflater.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class PopularCategoryView_ extends PopularCategoryView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();
    /**
     * Makes onFinishInflate inflate and populate only once per instance.
     */
    private boolean initialized = false;

    public static PopularCategoryView build(Context context) {
        PopularCategoryView_ instance = new PopularCategoryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public PopularCategoryView_(Context context) {
        super(context);
        init_();
    }

    @Override public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.view_popular_category, this);
            injector_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * populate is called here because this is the first point where container is non-null.
     */
    @Override public void onViewChanged(HasViews hasViews) {
        container = (LinearLayout) hasViews.internalFindViewById(R.id.container);
        populate();
    }

}
