/*
 * Asks for the next page when a RecyclerView with a LinearLayoutManager nears the end of its
 * items. onScrolled compares item counts, and the loading flag stops further requests until the
 * adapter's item count grows. Subclasses supply onLoadMore.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold ;
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    private int previousTotal;
    private boolean loading;
    private int currentPage;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager, int startPage) {
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        visibleThreshold = 0;
        previousTotal = 0;
        loading = true;
        currentPage = 1;
        this.layoutManager = layoutManager;
        this.currentPage = startPage;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Don't apply EndlessScroll is LayoutManager is not set
        if (layoutManager == null) return;

        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // loading starts true, so the first growth in item count counts as the initial load
        // finishing and is recorded in previousTotal.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // With threshold 0: 20 items, 5 children shown and first visible 15 give 15 <= 15, so page
        // startPage+1 is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore(++currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);
}
