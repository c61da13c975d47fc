/*
 * Wires SelectCategoryActivity to its layout and launch extras. Before the base onCreate runs,
 * onCreate registers this instance with its own OnViewChangedNotifier and copies the extras into
 * qid and subCategory. Setting the content view then fires onViewChanged, which finds each view by
 * id and calls setupViews last. So setupViews always sees the extras and the bound views.
 * IntentBuilder_ writes the extras under the same keys that injectExtras_ reads.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.tabs.TabLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Binds the views and launch extras of SelectCategoryActivity, then calls setupViews. Start it with
 * intent(context).qid(qid).subCategory(true).start(); without qid the choice goes to the question being written.
 */
public final class SelectCategoryActivity_ extends SelectCategoryActivity implements HasViews, OnViewChangedListener {
    /**
     * One notifier per activity, so view-change callbacks reach only this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so qid and subCategory are set before anything can read
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below still notifies this instance's
        // own notifier.
        setContentView(R.layout.activity_select_category);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        // With no extras, qid stays 0 and subCategory false, meaning the main category of the
        // question being written.
        Bundle extras_ = getIntent().getExtras();
        // A field keeps its current value when its key is absent.
        if (extras_ != null) {
            if (extras_.containsKey("qid")) {
                qid = extras_.getLong("qid");
            }
            if (extras_.containsKey("subCategory")) {
                subCategory = extras_.getBoolean("subCategory");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Every setContentView variant notifies, so binding happens whichever one is used; each call
     * runs setupViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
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
        return findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen through onHomeSelected; returning true consumes the
        // event.
        if (item.getItemId() == android.R.id.home) {
            onHomeSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        // Each cast must match the view type in the layout, or binding throws.
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.select_category_tabs);
        suggestedContainer = (View) hasViews.internalFindViewById(R.id.select_category_suggested);
        allContainer = (View) hasViews.internalFindViewById(R.id.select_category_all);
        searchInput = (EditText) hasViews.internalFindViewById(R.id.select_category_search);
        // Runs last, once every view field and listener is in place.
        setupViews();
    }

    /**
     * Entry point for launching; see IntentBuilder_ for the extras it can carry.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Builds the launch intent; each method stores one extra under the key injectExtras_ reads.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        /**
         * Targets the generated class, so the started activity goes through this binding.
         */
        public IntentBuilder_(Context context) {
            super(context, SelectCategoryActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A plain Context cannot receive the result.
            if (context instanceof Activity) {
                // ActivityCompat also passes the options bundle kept by the builder.
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // Returned so the caller can chain calls after the start.
            return new PostActivityStarter(context);
        }

        /**
         * The key must equal the one injectExtras_ checks, or the value is ignored.
         */
        public IntentBuilder_ qid(long qid) {
            return super.extra("qid", qid);
        }

        /**
         * Same key rule as qid; true makes the screen pick the subcategory.
         */
        public IntentBuilder_ subCategory(boolean subCategory) {
            return super.extra("subCategory", subCategory);
        }
    }
}
