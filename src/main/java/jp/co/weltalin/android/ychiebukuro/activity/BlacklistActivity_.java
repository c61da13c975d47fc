/*
 * Subclass that wires BlacklistActivity to its layout, menu and launch intent. onCreate installs
 * this instance's OnViewChangedNotifier and then sets the layout, which leads to onViewChanged
 * binding the list, loading, empty and toolbar views before setupViews runs. The options menu is
 * inflated here, and its home and clear-all items are routed to onHomeSelected and
 * confirmClearAll. The intent builder adds no extras.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;

public final class BlacklistActivity_ extends BlacklistActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public static class BlacklistIntentBuilder extends ActivityIntentBuilder<BlacklistIntentBuilder> {
        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public BlacklistIntentBuilder(Context context) {
            super(context, BlacklistActivity_.class);
        }

        /**
         * Launches from the first available host: a support fragment, then a framework fragment,
         * then an Activity. A plain Context falls back to startActivity without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(intent, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

    public BlacklistActivity_() {
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static BlacklistIntentBuilder createIntent(Context context) {
        return new BlacklistIntentBuilder(context);
    }

    /**
     * The notifier is swapped in before super.onCreate, so registerInjector attaches this listener
     * to this instance's notifier. The previous notifier is restored before the layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.activity_blacklist);
    }

    /**
     * Every setContentView overload rebinds the views and reruns setupViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    private void registerInjector(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * The menu must be inflated and clearAllMenuItem set before calling super, because the parent
     * method sets that item's visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blacklist, menu);
        this.clearAllMenuItem = menu.findItem(R.id.blacklistClearAll);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onHomeSelected();
            return true;
        }
        if (id == R.id.blacklistClearAll) {
            confirmClearAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The loading field is bound to blacklistEmptyLayout. setupViews runs after all four views are
     * bound, because it uses each of them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        this.listView = (ListView) hasViews.internalFindViewById(R.id.blacklist_list);
        this.loadingLayout = (LinearLayout) hasViews.internalFindViewById(R.id.blacklistEmptyLayout);
        this.emptyView = (ScrollView) hasViews.internalFindViewById(R.id.blacklistEmptyView);
        setupViews();
    }
}
