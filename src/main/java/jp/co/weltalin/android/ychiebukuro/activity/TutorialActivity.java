/*
 * Runs a two-page pager: a welcome page, then a category grid. The single button moves to the grid
 * or, on the grid, ends the tutorial. The grid fragment reports picks through addCategory,
 * removeCategory and onSelectionChanged, and they collect in selectedCategories. finishTutorial
 * records that the tutorial was shown, launches the home screen with a copy of the picks, and
 * closes. Back on the grid page returns to the welcome page instead of leaving.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.TutorialGridContentsBean;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.fragment.TutorialBaseFragmentInjected;
import jp.co.weltalin.android.ychiebukuro.fragment.TutorialFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.TutorialFragmentInjected;
import jp.co.weltalin.android.ychiebukuro.list.adapter.ViewPagerAdapter;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.ui.view.TutorialIndicatorView;

/**
 * First run: a welcome page, then a grid of categories to follow. The categories picked become
 * tabs of the home screen, which registers them on its first start. TutorialActivity_ binds the
 * views and calls setupViews.
 */
public class TutorialActivity extends BaseActivity implements TutorialFragment.TutorialSelectionListener {

    /**
     * Used for the per-page screen logs and the final tracking call.
     */
    private static final String PAGE_ID = "YOUR_SPACE_ID";

    /**
     * The indices must match the order in which setupViews adds the pages.
     */
    private static final int PAGE_WELCOME = 0;
    private static final int PAGE_CATEGORIES = 1;

    /**
     * Assigned by TutorialActivity_ before setupViews runs.
     */
    ViewPager viewPager;
    TutorialIndicatorView indicatorView;
    Button nextButton;

    /** The categories picked in the grid, in the order they were picked. */
    private final ArrayList<TutorialGridContentsBean> selectedCategories = new ArrayList<>();

    void setupViews() {
        List<ViewPagerAdapter.PagerContent> pages = new ArrayList<>();
        // Each page is created lazily by its factory; the titles stay empty.
        pages.add(new ViewPagerAdapter.PagerContent("", () -> (Fragment) TutorialBaseFragmentInjected.newBuilder().build()));
        pages.add(new ViewPagerAdapter.PagerContent("", () -> (Fragment) TutorialFragmentInjected.newBuilder().build()));
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), pages));
        // With two pages, the indicator shows two dots.
        indicatorView.setCount(pages.size());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentPosition(position);
                updateButton();
                // Logged every time a page is shown, so paging back and forth logs each visit.
                UserActionLogger.logScreen(position == PAGE_WELCOME ? "tutorial-welcome" : "tutorial-category", PAGE_ID);
            }
        });
        // onPageSelected does not fire for the initial page, so the button text and log are set
        // here.
        updateButton();
        UserActionLogger.logScreen("tutorial-welcome", PAGE_ID);
    }

    /**
     * "Next" on the welcome page; "start" on the category page. Picking no category is allowed:
     * home then shows only its fixed tabs.
     */
    void onNextClick() {
        // On the welcome page the button only pages forward; the tutorial ends only from the
        // category page.
        if (viewPager.getCurrentItem() == PAGE_WELCOME) {
            viewPager.setCurrentItem(PAGE_CATEGORIES);
            return;
        }
        finishTutorial();
    }

    private void updateButton() {
        // The button reads "start" only on the last page; the number of picks does not change it.
        boolean last = viewPager.getCurrentItem() == PAGE_CATEGORIES;
        nextButton.setText(last ? R.string.tutorial_start : R.string.tutorial_next);
    }

    public void addCategory(TutorialGridContentsBean category) {
        // Null and repeated picks are ignored (contains uses equals), so tapping one category
        // twice keeps a single entry.
        if (category != null && !selectedCategories.contains(category)) {
            selectedCategories.add(category);
        }
    }

    public void removeCategory(TutorialGridContentsBean category) {
        // Removing a category that was never added leaves the list unchanged.
        selectedCategories.remove(category);
    }

    @Override
    public void onSelectionChanged() {
        // Refreshes the label only; updateButton depends on the page, not on the picks.
        updateButton();
    }

    /**
     * Marks the tutorial as done and opens home with the picked categories as its tabs.
     */
    private void finishTutorial() {
        // Recorded before home starts, so the tutorial is marked done even if launching fails.
        new AppPreferences(this).isTutorialShown().set(true);
        // The count is sent as text; three picks give "3".
        trackAction(PAGE_ID, "tutorial", "start", String.valueOf(selectedCategories.size()), "", "");
        // A new ArrayList carrying the picks in order is handed over as the home tab list.
        TopActivity_.intent(this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setHomeCategoryList(new ArrayList<>(selectedCategories))
                .start();
        // The tutorial closes, so back from home does not return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before the views are bound.
        if (viewPager != null && viewPager.getCurrentItem() == PAGE_CATEGORIES) {
            viewPager.setCurrentItem(PAGE_WELCOME);
            return;
        }
        super.onBackPressed();
    }
}
