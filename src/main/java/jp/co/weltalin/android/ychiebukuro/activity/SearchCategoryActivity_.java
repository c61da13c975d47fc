/*
 * Binds SearchCategoryActivity to its intent extras, a string resource, its layout, its views and
 * its options menu, and supplies an intent builder for opening it. onCreate registers this object
 * with its own notifier, reads the default title and the popup extra, runs super.onCreate and then
 * sets the layout. Setting the layout fires the notifier, whose onViewChanged looks up the four
 * views and calls setupMenuList. Menu taps go to onHomeSelected or openSearch, and the builder
 * writes the same popup key that injectExtras_ reads.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;

public final class SearchCategoryActivity_
        extends SearchCategoryActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance; every setContentView overload fires it, so each layout change
     * rebinds the views and reruns setupMenuList.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    public SearchCategoryActivity_() {
    }

    public static SearchCategoryActivityBuilder createBuilder(Context context) {
        return new SearchCategoryActivityBuilder(context);
    }

    /**
     * popup changes only when the extra is present; otherwise it keeps its current value, which is
     * false on first start.
     */
    private void injectExtras_() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("popup")) {
            popup = extras.getBoolean("popup");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is swapped in only while init_ and super.onCreate run, so the listener
        // registered in init_ goes to this activity's helper; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Runs after the notifier is restored; the layout change triggers onViewChanged and
        // therefore setupMenuList, all within onCreate.
        setContentView(R.layout.activity_search_category);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        // Read before the layout is set, so the setTitle call in setupMenuList already sees it.
        defaultTitle = resources_.getString(R.string.search_category_title);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked; a view of the wrong type fails with ClassCastException at
        // the cast in onViewChanged.
        return ((T)findViewById(id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater_ = getMenuInflater();
        menuInflater_.inflate(R.menu.menu_search_category, menu);
        // The search menu is inflated before the base class result is returned.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeSelected(item);
                return true;
            case R.id.action_search:
                openSearch();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent rereads popup, but a list fragment that was already added keeps the value
        // it was built with.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews finder) {
        drawerLayout = ((DrawerLayout) finder.internalFindViewById(R.id.drawer_layout));
        navigationDrawerView = ((NavigationDrawerView) finder.internalFindViewById(R.id.navigation_view));
        toolbar = ((Toolbar) finder.internalFindViewById(R.id.search_category_toolbar));
        progressBar = ((ProgressBar) finder.internalFindViewById(R.id.search_category_progress));
        // setupMenuList runs last because it uses all four views bound above.
        setupMenuList();
    }

    public static class SearchCategoryActivityBuilder
            extends ActivityIntentBuilder<SearchCategoryActivityBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public SearchCategoryActivityBuilder(Context context) {
            super(context, SearchCategoryActivity_.class);
        }

        /**
         * Writes under the key popup, the key that injectExtras_ reads.
         */
        public SearchCategoryActivityBuilder setPopup(boolean popup) {
            super.extra("popup", popup);
            return ((SearchCategoryActivityBuilder) this);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned for the same context so that callers can chain actions after the start.
            return new PostActivityStarter(context);
        }

    }

}
