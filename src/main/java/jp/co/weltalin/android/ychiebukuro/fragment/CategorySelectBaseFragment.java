/*
 * setupAdapter builds the adapter, optionally adds a header for choosing the category itself, and
 * then either shows the children of the given category or fetches the root through loadCategories.
 * showCategories filters the children and fills the adapter. onCategoryClick maps a list position
 * back to shownCategories and either selects a leaf through SelectCategoryActivity or asks the
 * parent CategoryContainerFragment to open the next level. The category, the header and
 * shownCategories must agree for positions to map correctly.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.SelectCategoryActivity;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedIds;
import jp.co.weltalin.android.ychiebukuro.list.adapter.CategoryListAdapter;
import jp.co.weltalin.android.ychiebukuro.ui.view.CategoryListView;

/**
 * Shows the children of one category. With no category argument, it fetches the root first and
 * then shows the root's children.
 */
public class CategorySelectBaseFragment extends ChiebukuroFragment {

    ProgressBar progressBar;

    ListView listView;

    TextView emptyView;

    Button retryButton;

    /**
     * The did of the current choice; the adapter and the header radio both compare against it.
     */
    long dataId;

    private CategoryListAdapter adapter;

    /**
     * Set before setupAdapter or by the root fetch; null means nothing has been loaded yet.
     */
    CategoryBean category = null;

    /**
     * When true, showCategories drops every child whose did ExcludedIds reports as excluded.
     */
    boolean hideCommunicateCategory = false;

    /**
     * The exact list given to the adapter, so a click index picks the same bean that is shown.
     */
    private ArrayList<CategoryBean> shownCategories;

    void setupAdapter() {
        // Created first, because showCategories adds to it and may run right away.
        adapter = new CategoryListAdapter(getActivity(), dataId, CategoryListView.RadioBox.PROPER);

        if (category != null) {
            // The header is added only at depth 2 or more. onCategoryClick tests the same
            // condition to shift positions by one, so the two checks must stay in step.
            if (category.getDepth() >= 2) {
                // 深さ2以上のカテゴリでは、カテゴリ自身を選択するヘッダーを追加
                View headerView = getActivity().getLayoutInflater().inflate(R.layout.category_container_header, null);
                TextView btnCategoryHeader = headerView.findViewById(R.id.text);
                RadioButton radioButton = headerView.findViewById(R.id.radio_button);
                radioButton.setVisibility(View.VISIBLE);
                // The header radio is checked when the current dataId equals this category's did.
                radioButton.setChecked(dataId == category.getDid());
                listView.addHeaderView(headerView);
                btnCategoryHeader.setText(getString(R.string.category_select, category.getCategory()));
            }
            // With a category argument there is no fetch, and the children go straight into the
            // adapter.
            showCategories();
        } else {
            loadCategories();
        }
        // Any header has already been added before the adapter is set, which is the order older
        // ListView versions require.
        listView.setAdapter(adapter);
    }

    void retryLoad() {
        // Same path as the first load: the error views are hidden, the spinner is shown, and the
        // root is fetched again.
        loadCategories();
    }

    void onCategoryClick(int index) {
        // Clicks are ignored until the root fetch has stored a category.
        if (category == null) {
            return;
        }
        if (category.getDepth() >= 2) {
            // At depth 2 or more, position 0 is the header, so child index = position - 1. For
            // example, position 3 maps to child 2.
            if (--index < 0) {
                // ヘッダー部分のクリック
                selectCategory(category);
                return;
            }
        }

        // A leaf child is selected. A child with children opens the next level through the parent,
        // which must be a CategoryContainerFragment.
        if (shownCategories.get(index).getChildren().isEmpty()) {
            // A leaf has no children, so it is chosen directly.
            selectCategory(shownCategories.get(index));
        } else {
            ((CategoryContainerFragment) getParentFragment()).pushCategory(shownCategories.get(index));
        }
    }

    private void loadCategories() {
        // Error views are hidden first so a retry starts from the spinner alone.
        emptyView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The subscription is kept in disposables with the fragment's other subscriptions.
        disposables.add(getCategoryModel().loadRootCategory().subscribe(result -> {
            // Stored before showing, so onCategoryClick stops ignoring clicks from here on.
            category = result;
            showCategories();
        }, e -> {
            // On failure, the spinner gives way to the empty text and the retry button, and
            // category stays null.
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            DebugLog.logThrowable(e);
        }));
    }

    private void showCategories() {
        ArrayList<CategoryBean> categories;

        if (hideCommunicateCategory) {
            // Filtered entries go into a new list, so the bean's own children list is left
            // unchanged.
            categories = new ArrayList<>();
            for (CategoryBean bean : category.getChildren()) {
                if (!ExcludedIds.isExcluded(bean.getDid())) {
                    categories.add(bean);
                }
            }
        } else {
            categories = category.getChildren();
        }
        shownCategories = categories;
        // addAll appends to what the adapter holds, and notifyDataSetChanged then redraws the
        // list.
        adapter.addAll(categories);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        // The list is made visible only once it holds data.
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * The host activity must be a SelectCategoryActivity, or the cast throws.
     */
    private void selectCategory(CategoryBean category) {
        ((SelectCategoryActivity) getActivity()).onCategorySelected(category, 1);
    }
}
