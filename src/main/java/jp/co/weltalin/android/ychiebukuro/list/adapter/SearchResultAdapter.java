/*
 * ArrayAdapter of QuestionBean rows drawn by SearchResultListItemView. The short constructor
 * passes no keyword and sets both flags false. The long one stores a search keyword, hideBadge and
 * compact, and getView passes them unchanged to each row's bind call along with a click handler
 * built for that row.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.SearchResultListItemView;
import jp.co.weltalin.android.ychiebukuro.ui.view.SearchResultListItemView_;

public class SearchResultAdapter extends ArrayAdapter<QuestionBean> {

    private final SearchResultClickListener clickListener;
    private final String keyword;
    private final boolean hideBadge;
    private final boolean compact;

    public SearchResultAdapter(Context context, List<QuestionBean> data, SearchResultClickListener listener) {
        // Delegates with a null keyword, badges shown and the non-compact layout.
        this(context, data, listener, null, false, false);
    }

    public SearchResultAdapter(
            Context context, List<QuestionBean> data, SearchResultClickListener listener,
            String searchKeyword, boolean hideBadge, boolean compact
    ) {
        super(context, 0, data);
        this.clickListener = listener;
        this.keyword = searchKeyword;
        this.hideBadge = hideBadge;
        this.compact = compact;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        SearchResultListItemView view;
        if (convertView == null) {
            view = SearchResultListItemView_.build(getContext());
        } else {
            view = (SearchResultListItemView) convertView;
        }

        final QuestionBean q = getItem(position);

        View.OnClickListener listener;
        // With no adapter listener, bind receives a null handler for the row.
        if (clickListener == null) {
            listener = null;
        } else {
            // The handler captures this row's view, position and bean. getView runs again whenever
            // a recycled row shows another position, so the handler is then replaced with fresh
            // values.
            final SearchResultListItemView currentView = view;
            listener = v -> clickListener.onItemClick(currentView, position, q);
        }

        view.bind(q, listener, keyword, hideBadge, compact);

        return view;
    }

    /**
     * The callback receives the tapped row view, its list position and its question.
     */
    public interface SearchResultClickListener {
        void onItemClick(SearchResultListItemView view, int position, QuestionBean bean);
    }
}
