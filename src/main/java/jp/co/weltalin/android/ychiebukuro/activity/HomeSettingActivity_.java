/*
 * Subclass that binds HomeSettingActivity to its layout and toolbar. onCreate registers this
 * instance for view changes and sets the layout. Each setContentView then binds toolbar and
 * tabList and calls setupViews. The home button finishes the screen, and the nested builder starts
 * it, for a result when the caller allows.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import jp.co.weltalin.android.ychiebukuro.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeSettingActivity_
    extends HomeSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance; every setContentView overload notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomeSettingActivity_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current during init_ and the parent onCreate so the registration
        // lands on it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set inside onCreate, so binding and setupViews finish before onResume casts
        // and fills the adapter.
        setContentView(R.layout.activity_home_setting);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home press goes to checkLogin, which finishes the screen; true marks the press as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            checkLogin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier runs after the parent sets the layout, so the lookups succeed. Every call
        // runs setupViews again, which adds another item decoration and touch helper to the list.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    private void init_(Bundle savedInstanceState) {
        // No extras are read, since this screen needs no ids.
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type fails at the assignment in onViewChanged.
        return ((T)(findViewById(id)));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be bound before setupViews, which uses the toolbar and the tab list.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tabList = ((RecyclerView) hasViews.internalFindViewById(R.id.tab_list));
        setupViews();
    }

    public static HomeSettingActivity_ .HomeSettingIntentBuilder newIntentBuilder(Context context) {
        return new HomeSettingActivity_ .HomeSettingIntentBuilder(context);
    }

    public static class HomeSettingIntentBuilder
        extends ActivityIntentBuilder<HomeSettingActivity_ .HomeSettingIntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public HomeSettingIntentBuilder(Context context) {
            super(context, HomeSettingActivity_ .class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment, then a framework fragment, then an activity context; other
            // contexts use startActivity and get no result back. The support fragment call omits
            // lastOptions.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context) instanceof Activity) {
                        Activity activity = ((Activity) context);
                        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
