/*
 * Binds SearchActivity to its intent extras, layout and menu. onCreate registers this object for
 * view changes, reads the "searchQuery" and "category" extras, runs the superclass onCreate and
 * then sets the layout. Each setContentView override notifies the tracker, so onViewChanged looks
 * up the views, attaches the voice click and calls setupViews. Menu creation fills clearMenuItem,
 * and item selection routes the up arrow and the clear item to onHomeSelected and checkLogin.
 * IntentBuilder puts the same two extra keys into intents that start this activity.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

public final class SearchActivity_
        extends SearchActivity
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    /**
     * Made the current notifier during onCreate, so the listener registered in restoreState is
     * attached to this instance's tracker.
     */
    private final OnViewChangedNotifier viewTracker = new OnViewChangedNotifier();

    public SearchActivity_() {
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("searchQuery")) {
                this.initialQuery = ((String) extras_.getString("searchQuery"));
            }
            if (extras_.containsKey("category")) {
                this.category = ((CategoryBean) extras_.getSerializable("category"));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) this.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previous notifier so it can be put back right after super.onCreate.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.viewTracker);
        // Extras are injected before super.onCreate, and setContentView comes last, so
        // setupViews sees initialQuery, category and loginHelper already set.
        this.restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        this.setContentView(R.layout.activity_search);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated on each menu creation; clearMenuItem is refreshed before
        // SearchActivity.onCreateOptionsMenu reads it.
        this.getMenuInflater().inflate(R.menu.menu_search, menu);
        this.clearMenuItem = menu.findItem(R.id.menu_clear);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int _id = item.getItemId();
        if (_id == android.R.id.home) {
            onHomeSelected();
            return true;
        }
        // Clear item: checkLogin empties the input.
        if (_id == R.id.menu_clear) {
            checkLogin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying here is what leads to onViewChanged and setupViews; the other setContentView
        // overloads do the same.
        this.viewTracker.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent((Intent) newIntent);
        // Re-reads extras, but setupViews does not run again, so the input text and hint keep
        // their earlier values.
        this.injectExtras();
    }

    /**
     * The saved bundle is not read; restoring means registering for view changes and re-reading
     * the intent extras.
     */
    private void restoreState(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        this.injectExtras();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView((View) view, (android.view.ViewGroup.LayoutParams) params);
        this.viewTracker.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static SearchActivity_.IntentBuilder newIntentBuilder(Context context) {
        return (new SearchActivity_.IntentBuilder(context));
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // All views are assigned before setupViews, which uses them. The voice click listener
        // is attached only if the button exists.
        this.rootLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.search_root_layout));
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.search_toolbar));
        this.searchInput = ((EditText) hasViews.internalFindViewById(R.id.search_input));
        this.historyList = ((ListView) hasViews.internalFindViewById(R.id.search_history_list));
        this.suggestionList = ((ListView) hasViews.internalFindViewById(R.id.search_suggestion_list));
        this.voiceButton = ((ImageButton) hasViews.internalFindViewById(R.id.search_voice_button));
        if (voiceButton != null) {
            voiceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SearchActivity_.this.refreshUserData();
                }
            });
        }
        this.setupViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewTracker.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    /**
     * Helper, used to start an {@link Intent} for {link SearchActivity}
     */
    public static class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SearchActivity_.class);
        }

        /**
         * The key must match the "searchQuery" key read in injectExtras.
         */
        public IntentBuilder searchQuery(String searchQuery) {
            super.extra("searchQuery", searchQuery);
            return this;
        }

        public IntentBuilder category(CategoryBean category) {
            // Stored as an extra under "category", which injectExtras reads back with
            // getSerializable.
            super.extra("category", category);
            return this;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
