/*
 * Subclass of NoticeRowView that inflates item_notice into itself and assigns the icon, title,
 * subtitle and date views through the AndroidAnnotations notifier. It has only a one-argument
 * constructor, so it is created in code. build constructs the instance and calls onFinishInflate
 * itself, because no layout inflater calls it for a view made with new.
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

public final class NoticeRowView_ extends NoticeRowView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();
    /**
     * Keeps the explicit onFinishInflate call in build from inflating a second time if
     * onFinishInflate runs again.
     */
    private boolean initialized = false;

    public static NoticeRowView build(Context context) {
        NoticeRowView_ instance = new NoticeRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public NoticeRowView_(Context context) {
        super(context);
        init_();
    }

    @Override public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.item_notice, this);
            injector_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers this view on injector_ only, by swapping it in as the current notifier for one
     * call and restoring the previous notifier afterwards.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override public void onViewChanged(HasViews hasViews) {
        icon = (ImageView) hasViews.internalFindViewById(R.id.icon);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        subtitleView = (TextView) hasViews.internalFindViewById(R.id.subtitle);
        dateView = (TextView) hasViews.internalFindViewById(R.id.date);
    }

}
