/*
 * Concrete TabHostView that inflates R.layout.view_tab_host into itself and binds the tab host,
 * tab widget, indicator and pager fields by id through the AndroidAnnotations view-changed
 * notifier. Each constructor registers the instance on its own notifier. onFinishInflate inflates
 * the layout and fires the notifier, and that call runs onViewChanged to fill the fields. Until
 * that has happened, the parent class's methods see null fields.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TabHostView_
    extends TabHostView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TabHostView_(Context context) {
        super(context);
        init_();
    }

    public TabHostView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TabHostView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * alreadyInflated_ makes the layout inflate and the fields bind only once, even if
     * onFinishInflate is called again.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tab_host, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Temporarily installs this instance's notifier as the current one, so the registration
     * attaches to it. It then restores the previous notifier so that registrations made elsewhere
     * are not redirected.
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
     * The tab host and tab widget use the platform ids android.R.id.tabhost and android.R.id.tabs.
     * If the layout puts a different type at any of these ids, the casts throw ClassCastException.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        tabHost = ((TabHost) hasViews.internalFindViewById(android.R.id.tabhost));
        tabWidget = ((TabWidget) hasViews.internalFindViewById(android.R.id.tabs));
        indicator = hasViews.internalFindViewById(R.id.indicator);
        viewPager = ((TabViewPager) hasViews.internalFindViewById(R.id.viewPager));
    }
}
