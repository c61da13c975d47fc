/*
 * Shows the category tree in a list fragment next to a navigation drawer, and keeps the toolbar
 * title in step with the chosen category. setupMenuList runs once the views are bound. It sets up
 * the drawer and action bar and starts loading the root category. The loaded category reaches
 * setupCategory, which adds the list fragment at once or, after state has been saved, parks it in
 * pendingCategory until onResume. The fragment reports choices through onCategorySelected, and the
 * stored selectedCategory then decides what openSearch passes on and which tracking call
 * openSearch and onHomeSelected make.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.util.FragmentTransactionUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.fragment.CategoryListBaseFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.SearchCategoryListFragment;
import jp.co.weltalin.android.ychiebukuro.model.AppealFunctionModel;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;

public class SearchCategoryActivity extends NavigationDrawerActivity implements
        CategoryListBaseFragment.CategoryListener {

    /**
     * パラメータ： ポップアップで開く(true: popup)<br/>
     */
    boolean popup = false;

    /**
     * Bound by the subclass from the layout before setupMenuList runs, which uses all four.
     */
    DrawerLayout drawerLayout;
    NavigationDrawerView navigationDrawerView;
    Toolbar toolbar;
    ProgressBar progressBar;

    /**
     * Title used when nothing is chosen or the chosen category has an empty name; it is set from a
     * string resource before setupMenuList runs.
     */
    String defaultTitle;

    private ActionBar actionBar;
    /**
     * Null until the fragment reports a choice; while it is null, openSearch passes no category
     * and neither tracking switch runs.
     */
    private CategoryBean selectedCategory;
    private boolean stateSaved = false;
    /**
     * Holds one loaded category waiting for onResume; a second result arriving before then
     * replaces the first.
     */
    private CategoryBean pendingCategory;

    /**
     * 初期化。
     */
    void setupMenuList() {
        super.setupDrawer(drawerLayout, navigationDrawerView, 2);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            actionBar = getSupportActionBar();
            // The up button shows the menu icon, and the subclass sends its tap to onHomeSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_menu);
            actionBar.setTitle(defaultTitle);
        }

        loadCategories();
        getAppealFunctionModel().markShown(AppealFunctionModel.Function.LIST_CATEGORY);
    }

    /**
     * カテゴリ情報取得
     */
    private void loadCategories() {
        // The lambda hides the progress bar once the load ends; a loaded category goes to
        // setupCategory and an error goes to onCategoryError.
        disposables.add(
                RxSingleUtils.withFinallyAction(getCategoryModel().loadRootCategory(), () -> progressBar.setVisibility(View.GONE))
                        .subscribe(this::setupCategory, this::onCategoryError));
    }

    private void setupCategory(CategoryBean category) {
        // No fragment transaction is made once state has been saved, because committing one then
        // could fail. Such a result is kept and added when the screen resumes.
        if (!stateSaved) {
            FragmentManager manager = getSupportFragmentManager();
            SearchCategoryListFragment.ArgumentsBuilder builder = SearchCategoryListFragment.builder();
            builder.withCategory(category);
            builder.withPopup(popup);
            // The fragment gets the root category and the popup flag and is added under the tag
            // category_list.
            FragmentTransactionUtil.addFragment(manager, R.id.category_list_container, "category_list", builder.build());
        } else {
            pendingCategory = category;
        }
    }

    private void onCategoryError(final Throwable err) {
        // A retry reruns loadCategories, so the whole load starts again.
        handleErrorWithRetry(err, this::loadCategories, false);
    }

    @Override
    public void onCategorySelected(final CategoryBean category) {
        this.selectedCategory = category;
        // Example: a category whose name is empty brings back defaultTitle instead of a blank
        // title.
        if (TextUtils.isEmpty(category.getCategory())) {
            actionBar.setTitle(defaultTitle);
        } else {
            actionBar.setTitle(category.getCategory());
        }
    }

    /**
     * ヘッダーから検索がタップされた場合の処理
     */
    void openSearch() {
        SearchActivity_.IntentBuilder builder = SearchActivity_.newIntentBuilder(this);
        // A category is passed only when its name is non-empty; otherwise the search screen opens
        // with no category.
        builder.category((selectedCategory != null && !TextUtils.isEmpty(selectedCategory.getCategory()))
                ? selectedCategory
                : null).start();
        if (selectedCategory == null) {
            return;
        }
        // The search screen has already been started here; depths 0, 1 and 2 each send their own
        // tracking id, and any other depth sends nothing.
        switch (selectedCategory.getDepth()) {
            case 0:
                trackAction("2080176225", "topnav", "srchbt", "0", "", "");
                break;
            case 1:
                trackAction("2080176226", "topnav", "srchbt", "0", "", "");
                break;
            case 2:
                trackAction("2080176227", "topnav", "srchbt", "0", "", "");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press removes one back stack entry; the activity finishes only when no entries
        // are left.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * 状態保存時に呼び出されるライフサイクルイベント
     *
     * @param outState 退避するステート
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read by setupCategory to stop adding the list fragment until the screen resumes.
        stateSaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the pending category is replayed, so setupCategory takes the branch that
        // adds the fragment.
        stateSaved = false;
        if (pendingCategory != null) {
            setupCategory(pendingCategory);
            // Cleared after use so that a later resume does not add the same fragment again.
            pendingCategory = null;
        }
    }

    void onHomeSelected(MenuItem menuItem) {
        // The drawer toggle runs first, whatever the selection; tracking then uses the same depth
        // mapping as openSearch.
        handleToggleItem(menuItem);
        if (selectedCategory == null) {
            return;
        }
        switch (selectedCategory.getDepth()) {
            case 0:
                trackAction("2080176225", "topnav", "mu", "0", "", "");
                break;
            case 1:
                trackAction("2080176226", "topnav", "mu", "0", "", "");
                break;
            case 2:
                trackAction("2080176227", "topnav", "mu", "0", "", "");
                break;
        }
    }
}
