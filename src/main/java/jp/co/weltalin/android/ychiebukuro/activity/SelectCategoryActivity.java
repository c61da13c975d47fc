/*
 * Lets the user choose a category for a question from two stacked containers, switched by a tab
 * bar. It then either writes the choice into the shared question model and closes, or sends a move
 * request for a posted question. setupViews runs once SelectCategoryActivity_ has bound the view
 * fields. It adds the suggested-list and tree fragments only on a fresh start; after re-creation
 * it finds the tree fragment again by its tag. The fragments report back through selectCategory,
 * onCategorySelected and onCategoryEmpty, which all lead to applyCategory.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.fragment.CategoryContainerFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.CategoryListArgsFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.CategoryPickerFragment;

/**
 * Picks the category (or the subcategory) of a question: the categories suggested for its text
 * in one tab, the whole category tree in the other. For a question being written the choice goes
 * to the post form; for a posted question (qid set) the question is moved to it.
 * A word typed in the search field opens SearchCategoryFromKeywordActivity, which does the same
 * with the category it finds.
 * SelectCategoryActivity_ fills the extras and calls setupViews once the views are bound.
 */
public class SelectCategoryActivity extends BaseActivity {

    /**
     * Used both for the screen log in setupViews and for every trackAction call in applyCategory.
     */
    private static final String PAGE_ID = "YOUR_SPACE_ID";

    /**
     * The tags let setupViews tell a fresh start from a re-creation, where the FragmentManager has
     * already restored both fragments under these names.
     */
    private static final String TAG_SUGGESTED = "suggested_categories";
    private static final String TAG_ALL = "all_categories";

    /** The posted question whose category changes; 0 for the question being written. */
    long qid = 0;
    /** True to pick the subcategory instead of the main category. */
    boolean subCategory = false;

    /**
     * Assigned by SelectCategoryActivity_.onViewChanged just before setupViews runs; a view whose
     * id is missing from the layout stays null.
     */
    Toolbar toolbar;
    TabLayout tabLayout;
    View suggestedContainer;
    View allContainer;
    EditText searchInput;

    /**
     * The tree fragment, kept so onBackPressed can ask it to climb one level; both branches of
     * setupViews set it.
     */
    private CategoryContainerFragment picker;

    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(subCategory ? R.string.select_category_title_sub : R.string.select_category_title);
        }

        // The category already chosen is marked in both lists.
        CategoryBean current = currentCategory();
        // 0 means nothing is preselected; for a posted question currentCategory returns null, so
        // qid = 123 gives selectedId 0.
        long selectedId = current == null ? 0L : current.getDid();
        // On re-creation the restored fragments are reused; adding them again would stack
        // duplicates in the containers.
        if (getSupportFragmentManager().findFragmentByTag(TAG_SUGGESTED) == null) {
            Fragment suggested = CategoryListArgsFragment.newBuilder()
                    .setQuestionId(qid)
                    .setCategoryId(selectedId)
                    .setHideCommunicateCategory(subCategory)
                    .build();
            picker = CategoryPickerFragment.newBuilder()
                    .setDataId(selectedId)
                    .setHideCommunicateCategory(subCategory)
                    .build();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.select_category_suggested, suggested, TAG_SUGGESTED);
            transaction.add(R.id.select_category_all, picker, TAG_ALL);
            // commit is asynchronous, so the fragments attach after setupViews returns.
            transaction.commit();
        } else {
            // Whatever is added under TAG_ALL must be a CategoryContainerFragment, or this cast
            // fails after re-creation.
            picker = (CategoryContainerFragment) getSupportFragmentManager().findFragmentByTag(TAG_ALL);
        }

        // Only the IME search action opens the keyword search; returning false for other actions
        // leaves them to the keyboard.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // selectedId is the value captured when the views were set up, not a later pick.
                SearchCategoryFromKeywordActivity_.createBuilder(this).setQuestionId(qid).setSubCategory(subCategory)
                        .setCategoryId(selectedId).setHideCommunicateCategory(subCategory)
                        .setCategorySearch(searchInput.getText().toString()).start();
                return true;
            }
            return false;
        });
        // Tab order must match showTab and onCategoryEmpty: position 0 is the suggested list,
        // position 1 the tree.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.select_category_tab_suggested));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.select_category_tab_all));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is attached after the first tab is already selected, so it never fires for
        // it; this call sets the initial visibility.
        showTab(0);
        UserActionLogger.logScreen(subCategory ? "select-subcategory" : "select-category", PAGE_ID);
    }

    /**
     * The question search model holds the in-progress question's choice, so it is read only when
     * qid is not positive.
     */
    private CategoryBean currentCategory() {
        if (qid > 0) {
            return null;
        }
        return subCategory ? getQuestionSearchModel().getSubCategory() : getQuestionSearchModel().getCategory();
    }

    /**
     * Exactly one container is visible for positions 0 and 1; any other position hides both.
     */
    private void showTab(int position) {
        suggestedContainer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        allContainer.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * No category was suggested for the text: the whole tree is shown instead.
     */
    public void onCategoryEmpty() {
        // Selecting the tab fires the listener, which shows the tree through showTab(1).
        TabLayout.Tab all = tabLayout.getTabAt(1);
        if (all != null) {
            all.select();
        }
    }

    /**
     * A suggested category was chosen (source 0).
     */
    public void selectCategory(CategoryBean category, int source) {
        applyCategory(category, source);
    }

    /**
     * A category was chosen in the tree (source 1).
     */
    public void onCategorySelected(CategoryBean category, int source) {
        applyCategory(category, source);
    }

    private void applyCategory(CategoryBean category, int source) {
        if (category == null) {
            return;
        }
        // The source picks the tracking label (0 gives "suggest", anything else "tree"); a
        // category with did 42 logs "did", "42".
        trackAction(PAGE_ID, "catlst", source == 0 ? "suggest" : "tree", "0", "did", String.valueOf(category.getDid()));
        // A qid of zero or below means the question is still being written, so nothing is sent to
        // the server.
        if (qid <= 0) {
            // The question being written: the form observes these and redraws its label.
            if (subCategory) {
                getQuestionSearchModel().selectSubCategory(category, 0);
            } else {
                getQuestionSearchModel().selectCategory(category, true, 0);
            }
            // The screen closes right after the model is updated; no confirmation is shown.
            finish();
            return;
        }
        // A posted question is moved on the server; the screen stays open until that succeeds.
        moveCategory(category);
    }

    private void moveCategory(CategoryBean category) {
        // subscribeString supplies the token first; the move request runs under withProgress, and
        // its subscription is added to disposables.
        subscribeString(token -> disposables.add(withProgress(getQuestionRepository().moveCategory(token, qid, category, subCategory))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    // A false result shows the failure text and leaves the screen open so another
                    // category can be picked.
                    Toast.makeText(this, ok ? R.string.select_category_moved : R.string.select_category_move_failed,
                            Toast.LENGTH_SHORT).show();
                    // The error handler retries through moveCategory, so each retry fetches a
                    // fresh token and resends the same category.
                    if (ok) {
                        finish();
                    }
                }, error -> handleErrorWithRetry(error, () -> moveCategory(category), true))));
    }

    @Override
    public void onBackPressed() {
        // Back first climbs the category tree when it is shown.
        if (picker != null && allContainer.getVisibility() == View.VISIBLE && picker.popCategory()) {
            // popCategory returning true means the tree consumed the press; at its top level it
            // returns false and back closes the screen. Because of the visibility check, back on
            // the suggested tab always closes the screen.
            return;
        }
        super.onBackPressed();
    }

    /**
     * The up button closes without applying a category.
     */
    void onHomeSelected() {
        finish();
    }
}
