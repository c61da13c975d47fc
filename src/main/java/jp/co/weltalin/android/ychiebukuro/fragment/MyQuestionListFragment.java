/*
 * Shows the user's favorite questions as a list with pull-to-refresh, paging and removal with
 * undo. A subclass binds the views and then calls setupViews. setupViews connects the refresh
 * gesture, footer spinner, adapter, favorites stream and end-of-list paging, then runs the first
 * refresh once. loadFavorites replaces the contents of the shared favorites list whenever the
 * model emits, unless deleting is set while a removal is in flight. deleteFavorite shrinks the row
 * with CollapseAnimation before dropping it from the list and offers undo through
 * deleteFavoriteRequest. onAction logs the screen view at most once until a pull-to-refresh resets
 * loaded.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.MyChiebukuroActivity;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionDetailActivity_;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.util.Factories;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.list.adapter.SearchResultAdapter;
import jp.co.weltalin.android.ychiebukuro.ui.view.MultiChildSwipeRefreshLayout;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensLinkModule;

public class MyQuestionListFragment extends BaseListFragment implements ActionListener {

    RelativeLayout rootLayout;

    MultiChildSwipeRefreshLayout swipeRefresh;

    ListView listView;

    ScrollView scrollView;

    String nickname;

    protected SearchResultAdapter adapter;
    protected ProgressBar footerProgress;

    protected boolean deleting = false;
    /**
     * The adapter is built over this same list object, so it is only cleared and refilled, never
     * reassigned.
     */
    protected List<QuestionBean> favorites = new ArrayList<>();

    /**
     * Guards the once-only screen log in onAction; a pull-to-refresh sets it false again.
     */
    private boolean loaded = false;

    void setupViews() {
        swipeRefresh.setColorSchemeResources(R.color.yahoo_red);
        swipeRefresh.setOnRefreshListener(() -> {
            loaded = false;
            refresh();
        });

        // The refresh gesture only starts when the list cannot scroll further up, that is, when it
        // is at its top.
        swipeRefresh.setScrollUpDiscriminator(() -> {
            return listView.canScrollVertically(-1);
        });

        footerProgress = Factories.createProgressBar(getContext());
        footerProgress.setVisibility(View.GONE);
        listView.addFooterView(footerProgress);

        // The adapter's delete callback calls deleteFavorite with the row view, index and
        // question.
        adapter = Factories.createListAdapter(getActivity(), favorites, this::deleteFavorite);
        listView.setAdapter(adapter);

        loadFavorites();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0)
                    return;
                // The bottom is reached when the last visible position meets the total, e.g. first
                // 10, visible 5, total 15. Every onScroll call in that state subscribes to
                // loadNextPage again.
                if (totalItemCount == firstVisibleItem + visibleItemCount) {
                    disposables.add(getAnswerListModel().loadNextPage(nickname).subscribe(result -> {
                        // Only a false result hides the footer spinner; a true result leaves it
                        // visible.
                        if (!result)
                            footerProgress.setVisibility(View.GONE);
                    }, MyQuestionListFragment.this::showError));
                }
            }
        });

        // loading starts unset, so only the first setupViews triggers refresh. Once set, later
        // calls skip it, and loadFavorites also needs it to show the empty view.
        if (!loading) {
            refresh();
        }
        loading = true;
    }

    void refresh() {
        if (footerProgress != null)
            footerProgress.setVisibility(View.VISIBLE);
        // withFinallyAction stops the pull-to-refresh spinner whether loading succeeds or fails.
        // It reads the field so it can skip the work when the view has been destroyed meanwhile.
        disposables.add(RxSingleUtils.withFinallyAction(getAnswerListModel().loadFirstPage(nickname), () -> {
            SwipeRefreshLayout refreshLayoutNullable = swipeRefresh;
            if (refreshLayoutNullable == null)
                return;
            refreshLayoutNullable.setRefreshing(false);
        }).subscribe(result -> {
            if (!result)
                footerProgress.setVisibility(View.GONE);
            // onAction runs on success and on error alike, so the screen view is logged either
            // way.
            onAction();
        }, e -> {
            showError(e);
            onAction();
        }));
    }

    protected void loadFavorites() {
        disposables.add(getAnswerListModel().observeFavorites().subscribe(resultBeans -> {
            // While a removal is pending, emissions are ignored, so a row that is collapsing is
            // not put back into the list.
            if (deleting)
                return;
            favorites.clear();
            favorites.addAll(resultBeans);
            adapter.notifyDataSetChanged();
            trackEvent("2080173393", "profile", "own", false, buildLogData(resultBeans.size()));
            // The adapter update above still runs when scrollView is null; only the empty-state
            // toggle is skipped.
            if (scrollView == null)
                return;
            // The empty view appears only for an empty result after the first load has started;
            // otherwise it is hidden.
            if (resultBeans.size() == 0 && loading) {
                scrollView.setVisibility(View.VISIBLE);
            } else {
                scrollView.setVisibility(View.GONE);
            }
        }));
    }

    void onItemClick(int index) {
        // Positions outside the list are dropped, e.g. with 3 favorites the footer sits at
        // position 3 and is ignored.
        if (index < 0 || index >= favorites.size())
            return;
        trackEventDetailed("2080173393", "profile", "own", "fav", "lnk", String.valueOf(index), null);

        QuestionBean question = favorites.get(index);
        QuestionDetailActivity_.intentBuilder(MyQuestionListFragment.this)
                .setQid(question.getQid())
                .setLogPrev("my_collection")
                .start();
    }

    protected YSSensList buildLogData(int size) {
        // Returns null for an empty list, so no link module is sent.
        if (size == 0) return null;
        YSSensLinkModule linkParams = new YSSensLinkModule("fav");
        // Adds a "lnk" and a "del" entry per row, e.g. size 2 gives lnk 0, del 0, lnk 1, del 1.
        for (int i = 0; i < size; i++) {
            linkParams.addLink("lnk", String.valueOf(i));
            linkParams.addLink("del", String.valueOf(i));
        }
        YSSensList sensList = new YSSensList<>();
        sensList.add(linkParams.getMap());
        return sensList;
    }

    @Override
    public void onResume() {
        super.onResume();

        onAction();
    }

    protected void deleteFavorite(View view, int index, QuestionBean question) {
        trackEventDetailed("2080173393", "profile", "own", "fav", "del", String.valueOf(index), null);

        // Set before the request and cleared by the finally action, so loadFavorites pauses for
        // exactly the length of the removal call.
        deleting = true;
        subscribeWithErrorHandler(s -> {
            disposables.add(RxSingleUtils.withFinallyAction(bindActivityLifecycle(getAnswerListModel().removeFavorite(s, question.getQid())), () -> {
                deleting = false;
            }).subscribe(response -> {
                // The question leaves the list only after the collapse finishes, so the row
                // shrinks in place instead of vanishing at once.
                view.startAnimation(new CollapseAnimation(view, () -> {
                    favorites.remove(question);
                    adapter.notifyDataSetChanged();
                    trackEvent("2080173393", "profile", "own", false, buildLogData(favorites.size()));
                }));

                Snackbar snackbar = Snackbar.make(rootLayout, R.string.action_remove_questions_from_favorite, Snackbar.LENGTH_LONG);
                // Undo calls addFavorite with the same question rather than restoring the list
                // locally, so the row returns only when the model emits it again.
                snackbar.setAction(R.string.undo, v -> deleteFavoriteRequest(question));
                snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.undo_toast_color));
                snackbar.setGestureInsetBottomIgnored(true);
                snackbar.show();
            }, e -> {
                // Both error paths retry with the same view, index and question.
                showErrorWithCallback(e, () -> deleteFavorite(view, index, question), true);
            }));

        }, e -> {
            showErrorWithCallback(e, () -> deleteFavorite(view, index, question), true);
        });
    }

    protected void deleteFavoriteRequest(QuestionBean question) {
        subscribeWithErrorHandler(s -> {
            disposables.add(bindActivityLifecycle(getAnswerListModel().addFavorite(s, question)).subscribe(response -> {

            }, e -> {
                showErrorWithCallback(e, () -> deleteFavoriteRequest(question), true);
            }));
        }, e -> {
            showErrorWithCallback(e, () -> deleteFavoriteRequest(question), true);
        });
    }

    protected static class CollapseAnimation extends Animation {

        private final int initialHeight;
        private final View view;

        /**
         * The height is captured once here, when the animation is built, and every frame scales
         * from it.
         */
        public CollapseAnimation(View v, OnCollapseListener listener) {
            view = v;
            initialHeight = v.getHeight();

            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Resets the height to WRAP_CONTENT so the row view does not keep a collapsed
                    // height after the animation. Only then is the listener told to remove the
                    // item.
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    v.requestLayout();
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            });
            setDuration(300);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The height falls linearly, e.g. 120 px at time 0.5 becomes 60. Zero is never
            // applied, so the view keeps its last positive height until the reset in
            // onAnimationEnd.
            int newHeight = (int) (initialHeight * (1f - interpolatedTime));

            if (newHeight > 0) {
                view.getLayoutParams().height = newHeight;
                view.requestLayout();
            }
        }


        public interface OnCollapseListener {
            void onFinished();
        }
    }

    @Override
    public void onAction() {
        // Only hosts of type MyChiebukuroActivity log, and only when this fragment is the one they
        // show; loaded then blocks repeat calls from onResume and refresh.
        if (!(getActivity() instanceof MyChiebukuroActivity))
            return;
        if (!loaded) {
            if (((MyChiebukuroActivity) getActivity()).isCurrentFragment(this)) {
                loaded = true;
                UserActionLogger.logScreen("list-favorite-question");
            }
        }

    }
}
