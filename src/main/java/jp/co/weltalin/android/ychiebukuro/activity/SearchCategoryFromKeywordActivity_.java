/*
 * Binds SearchCategoryFromKeywordActivity to its intent extras, layout, views, options menu and
 * click listeners, and supplies an intent builder whose setters write the keys that injectExtras_
 * reads. onCreate reads the extras, runs super.onCreate and sets the layout. Setting the layout
 * fires the notifier, and onViewChanged then binds the four views, wires the mic and list clicks
 * and calls setupViews. Menu creation stores the clear item before the parent syncs its
 * visibility, and menu taps go to onHomeSelected or checkLogin.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;


public final class SearchCategoryFromKeywordActivity_
        extends SearchCategoryFromKeywordActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance, which every setContentView overload fires.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    public SearchCategoryFromKeywordActivity_() {
    }

    /**
     * Each field changes only when its key is present; an absent key keeps the default, so with no
     * qid, questionId stays 0 and a tap takes the posting path.
     */
    private void injectExtras_() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("did")) {
                categoryId = extras.getLong("did");
            }
            if (extras.containsKey("subCategory")) {
                subCategory = extras.getBoolean("subCategory");
            }
            if (extras.containsKey("categorySearch")) {
                categorySearch = extras.getString("categorySearch");
            }
            if (extras.containsKey("qid")) {
                questionId = extras.getLong("qid");
            }
            if (extras.containsKey("hideCommunicateCategory")) {
                hideCommunicateCategory = extras.getBoolean("hideCommunicateCategory");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is active only while init_ and super.onCreate run, so registration in init_
        // targets this activity; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        // Extras are read before super.onCreate and before the layout is set, so setupViews
        // already sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Setting the layout triggers onViewChanged, which binds views and runs setupViews.
        setContentView(R.layout.activity_search_category_from_keyword);
    }

    private void init_(Bundle savedInstanceState) {
        // Registered before the layout exists, so the first setContentView already reaches
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies the helper, so each layout change rebinds views and runs
        // setupViews again.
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
        menuInflater_.inflate(R.menu.menu_search, menu);
        // Captured before super.onCreateOptionsMenu, which reads clearMenuItem to set its
        // visibility.
        clearMenuItem = menu.findItem(R.id.menu_clear);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home goes to onHomeSelected, and the clear item goes to checkLogin.
            case android.R.id.home:
                onHomeSelected();
                return true;
            case R.id.menu_clear:
                checkLogin();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent rereads every extra into the fields.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // All four views are bound before listeners are attached and before setupViews, which
        // uses them.
        searchInput = ((EditText) finder.internalFindViewById(R.id.category_keyword_input));
        toolbar = ((Toolbar) finder.internalFindViewById(R.id.category_keyword_toolbar));
        resultList = ((ListView) finder.internalFindViewById(R.id.category_keyword_result_list));
        micButton = ((ImageButton) finder.internalFindViewById(R.id.category_keyword_voice_button));
        {
            View view = micButton;
            // A listener is attached only if the view was found in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mic taps go to subscribeMaintenance, which starts voice input.
                        subscribeMaintenance();
                    }
                });
            }
        }
        {
            AdapterView view = resultList;
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the position is passed on; the row id is unused.
                        onCategoryItemClicked(position);
                    }
                });
            }
        }
        setupViews();
    }

    /**
     * Entry point for building the intent that opens this activity.
     */
    public static SearchCategoryFromKeywordBuilder createBuilder(Context context) {
        return new SearchCategoryFromKeywordBuilder(context);
    }

    public static class SearchCategoryFromKeywordBuilder
            extends ActivityIntentBuilder<SearchCategoryFromKeywordBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public SearchCategoryFromKeywordBuilder(Context context) {
            super(context, SearchCategoryFromKeywordActivity_.class);
        }

        /**
         * Each setter writes the key that injectExtras_ reads; for example, setQuestionId(5)
         * stores qid 5, so a tap then moves question 5 instead of posting.
         */
        public SearchCategoryFromKeywordBuilder setCategoryId(long categoryId) {
            super.extra("did", categoryId);
            return ((SearchCategoryFromKeywordBuilder) this);
        }

        public SearchCategoryFromKeywordBuilder setCategorySearch(String categorySearch) {
            super.extra("categorySearch", categorySearch);
            return ((SearchCategoryFromKeywordBuilder) this);
        }

        public SearchCategoryFromKeywordBuilder setHideCommunicateCategory(boolean hideCommunicateCategory) {
            super.extra("hideCommunicateCategory", hideCommunicateCategory);
            return ((SearchCategoryFromKeywordBuilder) this);
        }

        public SearchCategoryFromKeywordBuilder setSubCategory(boolean subCategory) {
            super.extra("subCategory", subCategory);
            return ((SearchCategoryFromKeywordBuilder) this);
        }

        public SearchCategoryFromKeywordBuilder setQuestionId(long questionId) {
            super.extra("qid", questionId);
            return ((SearchCategoryFromKeywordBuilder) this);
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
            return new PostActivityStarter(context);
        }

    }

}
