/*
 * Shows one tab of question results, loaded page by page from a PagedSource. loadPage passes the
 * current page, the category's did and searchQuery to dataSource, then merges the response into
 * items, which the adapter shares. A trailing QuestionBean.EMPTY marks that more pages follow, and
 * page moves to the response's next first position. The endless-scroll listener keeps calling
 * loadPage until page is -1, and swipe-to-refresh restarts from page 1. sendViewLog runs once per
 * instance, and onAction logs the screen once until tracked is reset.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionDetailActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.SearchResultActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.TopActivity;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.feed.PagedSource;
import jp.co.weltalin.android.ychiebukuro.list.adapter.SearchResultRecyclerAdapter;
import jp.co.weltalin.android.ychiebukuro.ui.view.EndlessScrollListener;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensMap;
import jp.co.weltalin.android.yssens.YSSensLinkModule;

public class TabSearchResultFragment extends BaseListFragment implements ActionListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The adapter receives this same list object in setupViews, so edits here appear after
     * notifyDataSetChanged.
     */
    private List<QuestionBean> items = new ArrayList<>();
    /**
     * The next position to request: 1 at start and after onRefresh, then the response's next first
     * position. A value of -1 stops onLoadMore.
     */
    private int page = 1;
    /**
     * Set after the first load attempt from onStart or onResume, so the initial load runs once.
     */
    private boolean loaded = false;
    private boolean firstResume = true;
    /**
     * Records whether the screen log was sent; onRefresh clears it, and so does refresh on page 1.
     */
    private boolean tracked = false;

    /**
     * Assigned from outside. While it is null, loadPage and sendViewLog do nothing and the adapter
     * gets type 0.
     */
    public PagedSource<SearchResultBean> dataSource;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout emptyLayout;
    TextView emptyText;
    RelativeLayout footerLayout;
    CategoryBean category;
    String searchQuery;

    private void loadPage() {
        if (dataSource == null) {
            return;
        }

        CategoryBean localCategory = this.category;
        long did = localCategory == null ? 0 : localCategory.getDid();

        subscribeSuccess(session -> {
            Single<SearchResultBean> observable = dataSource.load(getQuestionListModel(), page, did, searchQuery);
            // Turns off the refresh spinner once the request ends; the null check covers a view
            // that is already destroyed.
            disposables.add(RxSingleUtils.withFinallyAction(observable, () -> {
                        if (swipeRefresh == null) {
                            return;
                        }
                        swipeRefresh.setRefreshing(false);
                    })
                    .subscribe(
                            response -> {
                                if (page == 1) {
                                    // Page 1 means a fresh list, so earlier results are dropped
                                    // before merging.
                                    items.clear();
                                }
                                // Removes the previous page's marker so that it stays last. Each
                                // page adds at most one marker, and it is removed before the next
                                // one is added.
                                items.remove(QuestionBean.EMPTY);
                                List<QuestionBean> tmpItems;
                                tmpItems = new ArrayList<>();
                                tmpItems.addAll(Arrays.asList(response.getQuestions()));

                                // The empty view needs both an empty response and no earlier
                                // items; an empty later page keeps the earlier items.
                                boolean showEmptyView = tmpItems.size() == 0 && items.size() == 0;
                                emptyLayout.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
                                footerLayout.setVisibility(showEmptyView || dataSource.getType() != 0 ? View.GONE : View.VISIBLE);
                                if (showEmptyView) {
                                    // Returns before page is updated, so page keeps its old value.
                                    return;
                                }

                                // Example: a next first position of 21 sets page to 21 and appends
                                // the marker, while -1 appends none and ends paging.
                                page = response.getNextFirstPosition();

                                if (page > 0) {
                                    tmpItems.add(QuestionBean.EMPTY);
                                }
                                items.addAll(tmpItems);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                onAction();
                            },
                            e -> {
                                // The error path offers a retry through refresh, which reloads the
                                // current page; onAction still runs.
                                showErrorWithCallback(e, () -> refresh(), false);
                                onAction();
                            }
                    )
            );
        });
    }

    private void refresh() {
        // Only a reload of the first page resets tracked, so retrying a later page does not log
        // the screen again.
        if (page == 1) {
            tracked = false;
        }
        loadPage();
    }

    private void sendViewLog() {
        if (dataSource == null) {
            return;
        }

        YSSensLinkModule yssens = new YSSensLinkModule(dataSource.getSource());
        yssens.addLink(dataSource.getSection());
        trackEvent(getChiebukuroApp(), "top", "rcqa", false, new YSSensList<YSSensMap>() {{
            add(yssens.getMap());
        }});
    }

    /**
     * Type 16 maps to "SPACE_ID_URGENT"; every other type, and a null dataSource, map to
     * "SPACE_ID".
     */
    String getChiebukuroApp() {
        if (dataSource == null) {
            return "SPACE_ID";
        }
        if (dataSource.getType() == 16) {
            return "SPACE_ID_URGENT";
        } else {
            return "SPACE_ID";
        }
    }

    @Override
    public void onRefresh() {
        // Swaps in a fresh endless-scroll listener before reloading from page 1 with tracking
        // reset.
        recyclerView.clearOnScrollListeners();
        addScrollListener(recyclerView);
        page = 1;
        tracked = false;
        loadPage();
    }

    void setupViews() {
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.chie_main_color);

            swipeRefresh.setOnRefreshListener(this);
        }
        emptyLayout.setBackgroundResource(R.color.base_bg_color);
        // loaded with no items means the search already came back empty, which restores the empty
        // view when the views are rebuilt.
        emptyLayout.setVisibility((loaded && items.size() == 0) ? View.VISIBLE : View.GONE);
        emptyText.setText(R.string.empty_search_result);

        if (dataSource != null) {
            footerLayout.setVisibility((!(loaded && items.size() == 0) && dataSource.getType() == 0) ? View.VISIBLE : View.GONE);
        }

        SearchResultRecyclerAdapter adapter = new SearchResultRecyclerAdapter(
                getContext(), items, searchQuery, dataSource == null ? 0 : dataSource.getType());

        adapter.setOnItemClickListener((view, position) -> {
            QuestionDetailActivity_.intentBuilder(getContext())
                    .setQid(recyclerView.getAdapter().getItemId(position))
                    .start();

            trackEventDetailed(getChiebukuroApp(), "top", "rcqa",
                    dataSource.getSource(), dataSource.getSection(), "", null);
        });

        recyclerView.swapAdapter(adapter, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Child views get default layout params that fill the width and wrap the height.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT
                );
            }
        });
        // Must come after setLayoutManager, because addScrollListener casts getLayoutManager() to
        // LinearLayoutManager.
        addScrollListener(recyclerView);
    }

    void openSearch() {
        // An empty query and a category with did 0 are passed as null, and the results are sorted
        // by "updated".
        SearchResultActivity_.intent(this)
                .query(TextUtils.isEmpty(searchQuery) ? null : searchQuery)
                .category(category != null && category.getDid() != 0 ? category : null)
                .sort("updated")
                .start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view log goes out on the first resume only, even when the fragment is not visible.
        if (firstResume) {
            firstResume = false;
            sendViewLog();
        }

        // A hidden tab skips logging and loading; a later onStart or onResume while visible does
        // the first load.
        if (!isVisible()) {
            return;
        }

        onAction();

        if (!loaded) {
            loadPage();
            loaded = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!isVisible()) {
            return;
        }

        if (!loaded) {
            loadPage();
            loaded = true;
        }
    }

    private void addScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager(), 1) {
            @Override
            public void onLoadMore(int totalItemsCount) {
                // page is -1 when the last response reported no next position.
                if (page == -1) {
                    return;
                }
                loadPage();
            }
        });
    }

    @Override
    public void onAction() {
        // Screen logging happens only inside TopActivity, and only for the fragment it reports as
        // current.
        if (!(getActivity() instanceof TopActivity)) {
            return;
        }

        if (!tracked && ((TopActivity) getActivity()).isCurrentFragment(this)) {
            tracked = true;
            if (dataSource != null) {
                // Type 0 logs by keyword if searchQuery is non-empty, otherwise by category if did
                // is non-zero, otherwise nothing. Types other than 0, 3 and 16 log nothing but
                // still set tracked.
                switch (dataSource.getType()) {
                    case 0: {
                        if (searchQuery != null && !searchQuery.isEmpty()) {
                            UserActionLogger.logScreen("result-keyword-favorite");
                        } else if (category != null && category.getDid() != 0) {
                            UserActionLogger.logScreen("result-category-favorite");
                        }
                        break;
                    }
                    case 3: {
                        UserActionLogger.logScreen("list-new");
                        break;
                    }
                    case 16: {
                        UserActionLogger.logScreen("list-hurry");
                        break;
                    }
                }
            }
        }
    }
}
