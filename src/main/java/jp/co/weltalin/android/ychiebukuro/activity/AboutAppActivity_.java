package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;

public final class AboutAppActivity_
    extends AboutAppActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate. notifyViewChanged calls them with this
     * activity after each setContentView.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public AboutAppActivity_() {
    }

    public static AboutAppActivity_.IntentBuilder intentBuilder(Context context) {
        return new AboutAppActivity_.IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs viewInjector as the current notifier and returns the old one.
        // This lets initInjector's registration land in viewInjector, and the old notifier is put
        // back once super.onCreate returns.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // This runs after that restore, so the layout exists before viewInjector.notifyViewChanged receives this
        // activity and before internalFindViewById(int) looks views up.
        setContentView(R.layout.activity_about_app);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    /**
     * Unchecked cast; the caller's cast chooses T, and a wrong view type fails with
     * ClassCastException there.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home or up item is handled here; every other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onHomeSelected(item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on every setContentView call, so views are re-bound and setupMenuList runs again
        // each time the content changes.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        navigationView = ((NavigationDrawerView) hasViews.internalFindViewById(R.id.navigation_view));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        listView = ((ListView) hasViews.internalFindViewById(R.id.grid));
        {
            // The click listener is only attached when the layout contains the grid id.
            if (listView!= null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position is passed on unchanged; onMenuItemClicked rejects
                                // negative values.
                                AboutAppActivity_.this.onMenuItemClicked(position);
                            }
                        });
            }
        }
        setupMenuList();
    }

    /**
     * Builds the explicit intent for AboutAppActivity_. startForResult prefers a support fragment,
     * then a platform fragment, then an Activity context, and falls back to a plain start.
     */
    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<AboutAppActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, AboutAppActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // This path passes no lastOptions, unlike the other launch paths.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
