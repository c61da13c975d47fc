/*
 * Subclass of NavigationDrawerView that inflates view_navigation_drawer into itself and assigns
 * the parent's view fields from it, using the AndroidAnnotations view-notifier API. Each
 * constructor calls init_, which registers this object as a listener on its own
 * OnViewChangedNotifier. Later, the first onFinishInflate inflates the layout and has that
 * notifier call onViewChanged, which looks up each child by id. The parent's fields therefore stay
 * null until onFinishInflate has run once, so nothing may read them from a constructor.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class NavigationDrawerView_ extends NavigationDrawerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier private to this instance; only this view is registered on it, so notifyViewChanged
     * reaches only its own onViewChanged.
     */
    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();
    /**
     * Guards onFinishInflate so the layout is inflated and the fields bound once, even if
     * onFinishInflate is invoked again.
     */
    private boolean initialized = false;

    public NavigationDrawerView_(Context context) {
        super(context);
        init_();
    }

    public NavigationDrawerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NavigationDrawerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Inflating before notifying matters: onViewChanged finds views by id, and they exist only
     * after inflate attaches them to this view.
     */
    @Override public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.view_navigation_drawer, this);
            injector_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this swaps in
        // injector_ for that one call and then restores the previous notifier, leaving any
        // enclosing registration intact.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Casts each found view to the field's type; an id missing from the layout leaves its field
     * null.
     */
    @Override public void onViewChanged(HasViews hasViews) {
        loggedInLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.logged_in_layout);
        userIcon = (ImageView) hasViews.internalFindViewById(R.id.user_icon);
        userName = (TextView) hasViews.internalFindViewById(R.id.user_name);
        loggedOutLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.logged_out_layout);
        loginButton = (Button) hasViews.internalFindViewById(R.id.login_button);
        homeItem = (TextView) hasViews.internalFindViewById(R.id.home_item);
        categoryItem = (TextView) hasViews.internalFindViewById(R.id.category_item);
        myChiebukuroItem = (TextView) hasViews.internalFindViewById(R.id.my_chiebukuro_item);
        settingItem = (TextView) hasViews.internalFindViewById(R.id.setting_item);
        informationItem = (TextView) hasViews.internalFindViewById(R.id.information_item);
        helpItem = (TextView) hasViews.internalFindViewById(R.id.help_item);
        supportItem = (TextView) hasViews.internalFindViewById(R.id.support_item);
        aboutAppItem = (TextView) hasViews.internalFindViewById(R.id.about_app_item);
    }

}
