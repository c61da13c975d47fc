/*
 * Shows one level of a category tree as a list, and opens search results or a deeper level when an
 * entry is tapped. setupCategoryList needs listView and category set first. It reports the
 * category to the host activity, sends page tracking for depths 0 to 2, adds a header view, and
 * then sets an adapter over the child categories. openCategory maps a tapped list position back to
 * that header or to a child. onResume sends one screen log per fragment instance, chosen by the
 * same depth.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.SearchResultActivity_;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.CategoryConstants;
import jp.co.weltalin.android.ychiebukuro.common.util.FragmentTransactionUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.list.adapter.CategoryListAdapter;
import jp.co.weltalin.android.ychiebukuro.ui.view.PopularCategoryView;
import jp.co.weltalin.android.ychiebukuro.ui.view.PopularCategoryView_;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensLinkModule;

public class CategoryListBaseFragment extends ChiebukuroFragment {

    /**
     * List that setupCategoryList fills; its position 0 is always the header, which openCategory
     * depends on.
     */
    ListView listView;

    CategoryBean category;

    /**
     * Passed to every search-results screen that openCategory opens; the popular-category header
     * ignores it and always passes true.
     */
    boolean popup = false;

    /**
     * Set on the first onResume so that returning to this fragment does not log the screen again.
     */
    private boolean resumeLogged = false;

    public interface CategoryListener {
        void onCategorySelected(CategoryBean category);
    }

    /**
     * The host activity must implement CategoryListener, or the cast throws ClassCastException.
     */
    void setupCategoryList() {
        ((CategoryListener) getActivity()).onCategorySelected(category);

        HashMap<String, String> prop = new HashMap<>();
        prop.put("cat_name", category.getCategory());

        // topnav トラッキング
        YSSensLinkModule topNavLog = new YSSensLinkModule("topnav");
        // Each top-navigation button is registered as one link with position "0".
        String[] topnav = {"mu", "srchbt"};
        for (String topnavBtn : topnav) {
            topNavLog.addLink(topnavBtn, "0");
        }

        YSSensList sensList = new YSSensList();
        sensList.add(topNavLog.getMap());

        // Depths outside 0 to 2 match no case, so no page tracking or log is sent for them.
        switch (category.getDepth()) {
            case 0:
                // popularトラッキング
                YSSensLinkModule sensLog = new YSSensLinkModule("popular");
                // Adds one "cat" link per popular category, using its index as the position; with
                // three names the positions are "0", "1" and "2".
                for (int i = 0; i < CategoryConstants.categoryNames.length; i++) {
                    sensLog.addLink("cat", String.valueOf(i));
                }
                sensList.add(sensLog.getMap());

                trackPage("2080176225", "category", "large", prop, sensList);
                AppLogger.getInstance().sendLog("large");
                break;
            case 1:
                trackPage("2080176226", "category", "middle", prop, sensList);
                AppLogger.getInstance().sendLog("middle");
                break;
            case 2:
                trackPage("2080176227", "category", "small", prop, sensList);
                AppLogger.getInstance().sendLog("small");
                break;
        }

        if (category.getDepth() == 0) {
            PopularCategoryView categoryList = PopularCategoryView_.build(getContext());
            // The lambda parameter hides the field, so category here is the clicked popular
            // category, not the one this list shows.
            categoryList.setOnClickCategoryListener(category -> {
                // popularトラッキング
                for (int i = 0; i < CategoryConstants.categoryNames.length; i++) {
                    if (CategoryConstants.categoryNames[i].equals(category.getCategory())) {
                        trackEventDetailed("2080176225", "category", "large", "popular", "cat", String.valueOf
                                (i), null);
                        break;
                    }
                }

                // クリックした人気のカテゴリを表示
                SearchResultActivity_.intent(this)
                        .category(category)
                        .mode("open")
                        .popup(true).start();
            });

            // The header is added before setAdapter, which keeps it at list position 0.
            listView.addHeaderView(categoryList);
        } else {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View headerView = inflater.inflate(R.layout.list_header_category, null);
            // カテゴリ以下のすべての質問を表示list
            TextView allQuestionContent = (TextView) headerView.findViewById(R.id.all_question_content);
            listView.addHeaderView(headerView);

            allQuestionContent.setText(getString(R.string.category_all_question_contents, category.getCategory()));
        }
        // Only the children are handed to the adapter, so child index i appears at list position i
        // + 1.
        listView.setAdapter(new CategoryListAdapter(getActivity(), category.getChildren()));
    }

    /**
     * position counts the header, so position 0 (or anything below 1) opens results for this whole
     * category.
     */
    void openCategory(int position) {
        // 先頭の1件はヘッダー(カテゴリ以下のすべての質問)
        if ((position - 1) < 0) {
            // 検索結果を表示
            SearchResultActivity_.intent(this).category(category).mode("open").popup(popup).start();
        } else {
            // Shifts past the header; for example, a tap at position 3 selects child index 2.
            position = position - 1;

            if (((CategoryBean) category.getChildren().get(position)).getChildren().isEmpty()) {
                // 子カテゴリがなければ、検索結果を表示
                SearchResultActivity_.intent(this).category((CategoryBean) category.getChildren().get(position)).mode("open").popup(popup).start();
            } else {
                // 選択したカテゴリの詳細ビューを開く
                if (isAdded()) {
                    // Swaps the detail pane for a deeper list of the chosen child, tagged with its
                    // name; the isAdded check avoids calling getParentFragmentManager, which
                    // throws when the fragment is not attached.
                    FragmentTransactionUtil.replaceFragment(
                            getParentFragmentManager(),
                            R.id.category_detail_fragment,
                            ((CategoryBean) category.getChildren().get(position)).getCategory(),
                            SearchCategoryListFragment.builder()
                                    .withCategory((CategoryBean) category.getChildren().get(position))
                                    .build(),
                            true,
                            null);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag lives in the instance, so a newly created fragment logs its screen again.
        if (!resumeLogged) {
            resumeLogged = true;

            // User Action log
            switch (category.getDepth()) {
                case 0:
                    UserActionLogger.logScreen("list-category-big", "2080176225");
                    break;
                case 1:
                    UserActionLogger.logScreen("list-category-middle", "2080176226");
                    break;
                case 2:
                    UserActionLogger.logScreen("list-category-small", "2080176227");
                    break;
            }
        }
    }
}
