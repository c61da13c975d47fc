/*
 * Turns the launch extras into a three-tab search screen and a button that adds the search to
 * home. SearchResultActivity_ sets query, category, mode, popup, from and sort before setupViews
 * runs, and every later method reads them through hasCategory and getSearchLabel. setupViews
 * builds one question list per status, selects the starting tab, records the search in history and
 * may hand the user on to the age check. The lists then call setResultsFound and the scroll
 * callbacks, and each of these shows the button only while canAddToHome holds. addToHome writes to
 * the interest model, so canAddToHome turns false after a successful add.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedCategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.fragment.ProfileListFragment;
import jp.co.weltalin.android.ychiebukuro.list.adapter.ViewPagerAdapter;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

/**
 * Search results for a keyword, a category or both, in three tabs: all questions, open ones and
 * solved ones. Each tab is a question list with its own sort. The floating button adds the search
 * to the home tabs; it hides while the list scrolls down and when nothing was found.
 * SearchResultActivity_ fills the extras and calls setupViews once the views are bound.
 */
public class SearchResultActivity extends BaseActivity {

    /**
     * The page id passed to every trackAction and logScreen call on this screen.
     */
    private static final String PAGE_ID = "YOUR_SPACE_ID";

    /** Question statuses of the tabs, in tab order, as the question list takes them. */
    private static final String[] STATUSES = {"available", "open", "solved"};
    /**
     * Parallel to STATUSES: index i names tab i, so both arrays must keep the same length and
     * order, or the setup loop reads past the end.
     */
    private static final int[] TAB_TITLES = {
            R.string.search_result_tab_all, R.string.search_result_tab_open, R.string.search_result_tab_solved};

    /**
     * Id of the added search item; it must differ from android.R.id.home, which
     * onOptionsItemSelected checks first.
     */
    private static final int MENU_SEARCH = 1;

    // Launch extras, filled by SearchResultActivity_.
    /** The keyword searched; null for a category only. */
    String query;
    /** The category searched in; null or CategoryBean.EMPTY for all categories. */
    CategoryBean category;
    /** The status of the tab shown first ("available", "open" or "solved"). */
    String mode;
    /** Opened from a category picker shown as a popup: adding to home also closes this screen. */
    boolean popup = false;
    /** The screen this one was opened from, handed on to the question lists for their logs. */
    String from;
    /** The sort the lists start with; null lets each list choose its default. */
    String sort;

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    FloatingActionButton addHomeButton;

    /**
     * Last value sent by a list through setResultsFound; it stays false until a list reports, so
     * the button stays hidden until then.
     */
    private boolean resultsFound = false;
    /**
     * Keeps the screen log to one per instance, although onResume runs each time the user comes
     * back.
     */
    private boolean viewLogged = false;

    /**
     * Needs the view fields bound, because it uses them without null checks; it runs the action
     * bar, pager, tab selection, button, history and age check in that order.
     */
    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getSearchLabel());
        }

        List<ViewPagerAdapter.PagerContent> pages = new ArrayList<>();
        for (int i = 0; i < STATUSES.length; i++) {
            // The loop index is not effectively final, so the lambda captures this local copy of
            // the status instead.
            final String status = STATUSES[i];
            // The lambda builds the tab's fragment each time it is called; an empty query is
            // passed as null, and the category is passed only when hasCategory holds.
            pages.add(new ViewPagerAdapter.PagerContent(getString(TAB_TITLES[i]), () -> ProfileListFragment.builder()
                    .status(status)
                    .searchQuery(TextUtils.isEmpty(query) ? null : query)
                    .category(hasCategory() ? category : null)
                    .sort(sort)
                    .logPrev(from)
                    .build()));
        }
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), pages));
        // With three pages and a limit of 2, the pager keeps all three lists alive from any tab,
        // so switching tabs keeps each list's state.
        viewPager.setOffscreenPageLimit(STATUSES.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        // Picks the tab whose status equals mode, e.g. "solved" gives index 2; a null or unknown
        // mode matches nothing and leaves the pager's default first tab.
        for (int i = 0; i < STATUSES.length; i++) {
            if (STATUSES[i].equals(mode)) {
                viewPager.setCurrentItem(i);
            }
        }

        addHomeButton.setOnClickListener(v -> addToHome());
        // Starts hidden; setResultsFound shows it once a list reports results.
        addHomeButton.hide();

        // The search goes into the history that the search screen lists, unless the user turned
        // the history off in the settings. A category-only search is kept with an empty query.
        if ((!TextUtils.isEmpty(query) || hasCategory())
                && new AppPreferences(this).saveSearchHistory().get()) {
            // A missing keyword is stored as "" and a missing category as 0, e.g. a search for
            // "cats" in all categories stores ("cats", 0).
            getSearchHistoryModel().addHistory(TextUtils.isEmpty(query) ? "" : query, hasCategory() ? category.getDid() : 0L);
        }
        // Runs only for a category that ExcludedCategoryFilter matches, and is skipped when from
        // is "age_limit".
        if (hasCategory() && ExcludedCategoryFilter.containsAnyCategory(category) && !"age_limit".equals(from)) {
            // Fetches the age category with a token; any value other than 2 opens
            // AgeLimitActivity_ with the same query and category and closes this screen, while an
            // error is only logged and the screen stays open.
            subscribeString(token -> disposables.add(getProfileRepository().getAgeCategory(token).subscribe(age -> {
                if (age != 2) {
                    AgeLimitActivity_.intentBuilder(this).setSearchQuery(query).setCategory(category).start();
                    finish();
                }
            }, DebugLog::logThrowable)));
        }
    }

    private boolean hasCategory() {
        // A category with did 0 counts as no category, as do null and CategoryBean.EMPTY.
        return category != null && !CategoryBean.EMPTY.equals(category) && category.getDid() != 0;
    }

    /**
     * The toolbar title and home tab label: the keyword, the category, or both.
     */
    private String getSearchLabel() {
        boolean hasQuery = !TextUtils.isEmpty(query);
        if (hasQuery && hasCategory()) {
            // With both a keyword and a category, a formatted string holds both, the keyword
            // first.
            return getString(R.string.search_result_title_in_category, query, category.getCategory());
        }
        // A keyword alone gives the keyword, e.g. "cats"; a category alone gives its name; neither
        // gives "".
        return hasQuery ? query : (hasCategory() ? category.getCategory() : "");
    }

    /**
     * The list moved down: the button makes room.
     */
    public void onListScrolledDown() {
        addHomeButton.hide();
    }

    /**
     * The list moved up: the button comes back when it can be used.
     */
    public void onListScrolledUp() {
        // Stays hidden when the search has no results or is already a home tab.
        if (canAddToHome()) {
            addHomeButton.show();
        }
    }

    /**
     * A list reports whether it found anything; an empty search is not offered for the home tabs.
     */
    public void setResultsFound(boolean found) {
        resultsFound = found;
        if (canAddToHome()) {
            addHomeButton.show();
        } else {
            addHomeButton.hide();
        }
    }

    private boolean canAddToHome() {
        // No results, or neither a keyword nor a category, means there is nothing to add.
        if (!resultsFound || (TextUtils.isEmpty(query) && !hasCategory())) {
            return false;
        }
        // Returns false when the interest model already holds this keyword and category, so one
        // search cannot be offered twice.
        return !getInterestModel().containsItem(TextUtils.isEmpty(query) ? null : query,
                hasCategory() ? category.getDid() : 0L, 0);
    }

    /**
     * Adds this search (keyword and/or category) as a home tab.
     */
    private void addToHome() {
        // A full home shows a toast and returns before anything is added or logged.
        if (getInterestModel().isFull()) {
            Toast.makeText(this, R.string.search_result_home_full, Toast.LENGTH_SHORT).show();
            return;
        }
        // The label doubles as the tab name; the boolean result decides which toast is shown.
        boolean added = getInterestModel().addItemAndReload(getSearchLabel(),
                TextUtils.isEmpty(query) ? null : query, hasCategory() ? category.getDid() : 0L);
        Toast.makeText(this, added ? R.string.search_result_home_added : R.string.search_result_home_failed,
                Toast.LENGTH_SHORT).show();
        // The action is logged whether or not the add succeeded.
        trackAction(PAGE_ID, "floatbt", "addhome", "0", "", "");
        // The button stays hidden until a scroll up or setResultsFound checks canAddToHome again,
        // which fails once the search has been added.
        addHomeButton.hide();
        // A popup closes only after a successful add; after a failure the user stays to retry.
        if (added && popup) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a search item that always shows as an icon in the action bar.
        MenuItem item = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.search_result_search);
        item.setIcon(android.R.drawable.ic_menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == MENU_SEARCH) {
            // A new search starts from this one's keyword and category.
            SearchActivity_.IntentBuilder builder = SearchActivity_.newIntentBuilder(this);
            // The keyword is passed on even when it is null or empty, but the category only when
            // hasCategory holds.
            builder.searchQuery(query);
            if (hasCategory()) {
                builder.category(category);
            }
            builder.start();
            trackAction(PAGE_ID, "topnav", "srchbt", "0", "", "");
            return true;
        }
        // Other items go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before logging, so later resumes of the same instance skip the log.
        if (!viewLogged) {
            viewLogged = true;
            UserActionLogger.logScreen("search-result", PAGE_ID);
        }
    }
}
