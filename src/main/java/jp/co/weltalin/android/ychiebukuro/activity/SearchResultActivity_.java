/*
 * Sets up SearchResultActivity through AndroidAnnotations. onCreate reads the launch extras into
 * the parent's fields before super.onCreate, then setContentView triggers onViewChanged, which
 * binds the views and runs setupViews. Setting a new intent reads the extras again. The nested
 * builder stores the same keys that injectExtras_ reads and starts the activity from a Context or
 * from a fragment.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

/**
 * Binds the views and launch extras of SearchResultActivity, then calls setupViews. Start it with
 * intent(context).query(..).category(..).start(): each builder method stores the extra read here.
 */
public final class SearchResultActivity_ extends SearchResultActivity implements HasViews, OnViewChangedListener {
    /**
     * Belongs to this instance; it collects the listener that init_ registers and fires it on each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current, so that the registration in init_ lands on it;
        // the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so the fields are already set when the base
        // class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, so setupViews runs inside onCreate, after super.onCreate has
        // returned.
        setContentView(R.layout.activity_search_result);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        // With no extras at all, every field keeps its default: null, or false for popup.
        Bundle extras_ = getIntent().getExtras();
        // A field keeps its current value when its key is absent.
        if (extras_ != null) {
            if (extras_.containsKey("query")) {
                query = extras_.getString("query");
            }
            if (extras_.containsKey("category")) {
                // A key present with a null value sets category to null; a value of another type
                // throws ClassCastException.
                category = (CategoryBean) extras_.getSerializable("category");
            }
            if (extras_.containsKey("mode")) {
                mode = extras_.getString("mode");
            }
            if (extras_.containsKey("popup")) {
                popup = extras_.getBoolean("popup");
            }
            if (extras_.containsKey("from")) {
                from = extras_.getString("from");
            }
            if (extras_.containsKey("sort")) {
                sort = extras_.getString("sort");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only the fields are read again here; setupViews is not called from this method.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies, so every layout change binds the fields again and
        // runs setupViews again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id that is not in the current layout.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.search_result_tabs);
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.search_result_pager);
        addHomeButton = (FloatingActionButton) hasViews.internalFindViewById(R.id.search_result_add_home);
        // Runs last, once every view field and listener is in place.
        setupViews();
    }

    /**
     * Builds a launch from any Context; with a non-Activity context, startForResult can deliver no
     * result.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Starting through a fragment lets that fragment receive the result of startForResult.
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Builds the launch intent; each method stores one extra under the key injectExtras_ reads.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        /**
         * Null when the builder was made from a Context; startForResult uses it to choose who
         * receives the result.
         */
        private androidx.fragment.app.Fragment supportFragment_;

        public IntentBuilder_(Context context) {
            super(context, SearchResultActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached to an
            // activity when this runs.
            super(fragment.getActivity(), SearchResultActivity_.class);
            supportFragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment gets the result when there is one; a plain Context cannot receive it.
            if (supportFragment_ != null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                // An Activity context receives the result itself, with the last options passed on.
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // Any other context starts the activity without a result, and requestCode goes
                // unused.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ query(String query) {
            // Each key must match the one that injectExtras_ checks, or the value is never read.
            return super.extra("query", query);
        }

        public IntentBuilder_ category(CategoryBean category) {
            return super.extra("category", category);
        }

        public IntentBuilder_ mode(String mode) {
            return super.extra("mode", mode);
        }

        public IntentBuilder_ popup(boolean popup) {
            return super.extra("popup", popup);
        }

        public IntentBuilder_ from(String from) {
            return super.extra("from", from);
        }

        public IntentBuilder_ sort(String sort) {
            return super.extra("sort", sort);
        }
    }
}
