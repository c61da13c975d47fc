/*
 * Shows a recommended question feed in a RecyclerView with pull-to-refresh and endless scrolling,
 * capped at four pages. feedItems is the list the adapter renders. loadPage fetches a page and
 * appends one item per returned section. For pages below 4 it also appends a trailing DefaultBean,
 * which the next page removes before adding its own items. The first request is built from the
 * user's interests and two time offsets; later requests pass the nextPageToken from the previous
 * response. onRefresh resets paging and logging, and onAction logs the screen once until that
 * reset.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.TopActivity;
import jp.co.weltalin.android.ychiebukuro.bean.DefaultBean;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.bean.ViewBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.list.adapter.TopFeedAdapter;
import jp.co.weltalin.android.ychiebukuro.network.feed2.FeedGetResponse;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.fragment.topfeed.TopFeedSectionFactory;
import jp.co.weltalin.android.ychiebukuro.ui.view.EndlessScrollListener;
import jp.co.weltalin.android.ychiebukuro.ui.view.ScrollLockTouchListener;

public class RecommendFeedBaseFragment extends BaseListFragment implements ActionListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * id: recyclerView
     */
    RecyclerView recyclerView;
    /**
     * id: pullToRefresh
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * id: loadingProgress
     */
    ProgressBar progressBar;

    private TopFeedAdapter adapter = null;

    /**
     * Handed to the adapter and mutated in place, never replaced, so notifyDataSetChanged shows
     * the new contents.
     */
    private ArrayList<ViewBean> feedItems = new ArrayList<>();

    /**
     * Empty or "false" makes loadPage build a fresh first query; any other value is sent as-is to
     * fetch the next page.
     */
    private String nextPageToken = "";
    private ScrollLockTouchListener touchLock = null;
    /**
     * 1-based page number of the latest request; paging stops at 4.
     */
    private int page = 1;
    /**
     * Whether the screen view was logged; onRefresh clears it, and so does reloadFirstPage when on
     * page 1.
     */
    private boolean reported = false;

    /**
     * Retry action for failed loads. It repeats the request for the current page, not necessarily
     * page 1, and re-enables logging only when that page is 1.
     */
    private void reloadFirstPage() {
        if (page == 1) {
            reported = false;
        }
        loadPage(page);
    }

    private void loadPage(int page) {
        this.page = page;
        subscribeWithErrorHandler(session -> {
            Single<FeedGetResponse> observable;
            if (TextUtils.isEmpty(nextPageToken) || "false".equals(nextPageToken)) {
                List<Interest> interestList = getInterestModel().listNonDefaultItems();
                StringBuilder idBuilder = new StringBuilder();
                // Joins the ids of at most five non-default interests with commas, then cuts the
                // trailing comma. For example, ids 3 and 8 build "3,8," and become "3,8", while no
                // interests leave an empty string.
                for (int i = 0; i < Math.min(interestList.size(), 5); i++) {
                    idBuilder.append(interestList.get(i).getDid());
                    idBuilder.append(",");
                }
                if (idBuilder.length() > 0) {
                    idBuilder = new StringBuilder(idBuilder.substring(0, idBuilder.length() - 1));
                }

                List<Interest> tagList = getInterestModel().listUserItems();
                if (tagList.size() > 5) {
                    tagList = tagList.subList(0, 5);
                }

                // The two windows are now minus 86400000 ms (24 hours) and now minus 43200000 ms
                // (12 hours), each formatted by DateUtils.formatCompact.
                long now = System.currentTimeMillis();
                observable = getQuestionListModel().fetchFeed(session,
                        idBuilder.toString(),
                        DateUtils.formatCompact(now - 86400000L),
                        DateUtils.formatCompact(now - 43200000L),
                        tagList,
                        page);
            } else {
                observable = getQuestionListModel().fetchFeedNext(session, nextPageToken);
            }
            // The finally action unlocks touches and stops the refresh spinner after either
            // success or error. It returns early once onDestroyView has cleared refreshLayout.
            disposables.add(RxSingleUtils.withFinallyAction(observable, () -> {
                // ビューが破棄済みの場合は何もしない
                if (refreshLayout == null) {
                    return;
                }
                touchLock.unlock();
                refreshLayout.setRefreshing(false);
            }).subscribe(response -> {
                if (page == 1) {
                    feedItems.clear();
                }
                // On a later page the last item is the DefaultBean added by the previous page, so
                // it is removed before new sections are appended. For example, page 2 drops page
                // 1's trailing DefaultBean and then adds its own.
                if (page > 1) {
                    feedItems.remove(feedItems.size() - 1);
                }
                for (FeedGetResponse.Feed.Response.Result.FeedSection feedSection
                        : response.getFeed().getResponse().getResult().getFeedSection()) {
                    // feedItems.size() + 1 is the 1-based position the new section will take; it
                    // is 6 when five items are already in the list.
                    feedItems.add(new TopFeedSectionFactory().create(feedSection, page, feedItems.size() + 1).bind(this));
                }
                nextPageToken = response.getFeed().getNextParams();
                // Pages 1 to 3 end with a DefaultBean; page 4, the last one onLoadMore allows,
                // does not.
                if (page < 4) {
                    feedItems.add(new DefaultBean());
                }
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                onAction();
            }, error -> {
                // The retry callback is reloadFirstPage. onAction runs on both paths, so the
                // screen is logged whether or not the load succeeds.
                showErrorWithCallback(error, () -> reloadFirstPage(), false);
                onAction();
            }));
        }, error -> DebugLog.logThrowable(error));
    }

    /**
     * Sets up the list each time the views are bound. loading comes from BaseListFragment: the
     * first call shows the progress bar, loads a page and sets loading. Later calls, after the
     * view is recreated, reuse the existing feedItems and skip both the request and the progress
     * bar.
     */
    void getChiebukuroApp() {
        // Adapter
        adapter = new TopFeedAdapter(getContext(), feedItems);

        // layout
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            // Item rows fill the width and wrap their height.
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);

        attachPagingListener(recyclerView, page);
        // タッチイベントを無視
        touchLock = new ScrollLockTouchListener();
        recyclerView.addOnItemTouchListener(touchLock);
        // The lock starts released; onRefresh locks it, and loadPage's finally action releases it.
        touchLock.unlock();
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.scheme);
        refreshLayout.setOnRefreshListener(this);
        progressBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (!loading) {
            loadPage(page);
        }
        loading = true;
    }

    /**
     * Restarts from page 1 with a fresh query. The token is cleared, and the scroll listener is
     * replaced so its page count starts over. Touches stay locked until the load finishes, and
     * logging is re-enabled.
     */
    @Override
    public void onRefresh() {
        page = 1;
        nextPageToken = "";
        recyclerView.clearOnScrollListeners();
        attachPagingListener(recyclerView, page);
        touchLock.lock();
        reported = false;
        loadPage(page);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // インスタンス生成のみ行う
        new AppPreferences(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onAction();
    }

    /**
     * indexStart is the page the listener starts counting from.
     */
    private void attachPagingListener(RecyclerView pagingListener, int indexStart) {
        pagingListener.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) pagingListener.getLayoutManager(), indexStart) {
            @Override
            public void onLoadMore(int page) {
                // Any page past 4 is ignored, so at most four pages are fetched per refresh.
                if (page > 4) {
                    return;
                }
                loadPage(page);
            }
        });
    }

    /**
     * Logs "list-recommend" only when hosted in TopActivity with this fragment current, and only
     * once until reported is cleared.
     */
    @Override
    public void onAction() {
        if (!(getActivity() instanceof TopActivity)) {
            return;
        }
        if (!reported && ((TopActivity) getActivity()).isCurrentFragment(this)) {
            reported = true;
            UserActionLogger.logScreen("list-recommend");
        }
    }

}
