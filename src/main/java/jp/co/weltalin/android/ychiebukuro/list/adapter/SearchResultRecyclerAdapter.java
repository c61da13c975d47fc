/*
 * Renders a list of QuestionBean as search result rows, with QuestionBean.EMPTY entries acting as
 * placeholders that show an indeterminate progress bar. getItemViewType maps each position to 0
 * (progress) or 1 (result), onCreateViewHolder builds the matching view, and onBindViewHolder
 * fills it, passing on the keyword and mode given at construction. The list is held by reference,
 * so its owner changes it and notifies the adapter itself. Taps on result rows go to the optional
 * OnItemClickListener with the holder's current position.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.list.ViewHolder;
import jp.co.weltalin.android.ychiebukuro.ui.view.SearchResultListItemView;
import jp.co.weltalin.android.ychiebukuro.ui.view.SearchResultListItemView_;
import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedProgressBarView;
import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedProgressBarView_;

/**
 * Adapter for search results; an EMPTY bean in the list stands for a progress row, and any other
 * bean for a result row.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SearchResultRecyclerAdapter extends RecyclerView.Adapter<ViewHolder<?>> {
    private OnItemClickListener listener;
    private Context context;
    // The constructor stores the caller's list itself, so the owner's later changes appear once it
    // notifies the adapter.
    private List<QuestionBean> items;
    private String keyword;
    private int mode;

    public SearchResultRecyclerAdapter(@NonNull Context context, @NonNull List<QuestionBean> items, @NonNull String keyword, int mode) {
        this.items = items;
        this.context = context;
        this.keyword = keyword;
        this.mode = mode;
    }



    // A position outside the list is logged and bound as EMPTY, so it shows the progress row
    // instead of throwing.
    @Override
    public void onBindViewHolder(final ViewHolder<?> holder, final int position) {

        QuestionBean item = QuestionBean.EMPTY;

        try {
            item = this.items.get(position);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logThrowable(e);
        }

        // The type is derived from the position again, so it matches the holder created for it: an
        // EMPTY bean at position 10 gives type 0 and a progress row.
        switch (getItemViewType(position)) {
            case 0: // プログレスバー
                ((TopFeedProgressBarView) holder.getView()).showIndeterminate();
                return;
            case 1: // 通常データ
                SearchResultListItemView postView = (SearchResultListItemView)holder.getView();
                postView.bind(item, null, keyword, mode, false, false);
                // The position is read from the holder when the row is clicked, not captured here,
                // because rows are reused for other positions.
                postView.setOnClickListener(v -> {
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed, and the listener receives that value unchanged.
                        listener.onItemClick(v, holder.getAdapterPosition());
                    }
                });
                return;
        }
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        // These cases must match the 0 and 1 that getItemViewType returns.
        switch (viewType) {
            case 0: {
                return new ViewHolder<>(TopFeedProgressBarView_.create(context));
            }
            case 1: {
                return new ViewHolder<>(SearchResultListItemView_.build(context));
            }
        }
        // Any view type other than 0 or 1 gets a blank view.
        return new ViewHolder<>(new View(this.context));
    }

    // Type 0 is the progress row when the item equals EMPTY or the position is out of range; type
    // 1 is any other bean.
    @Override
    public int getItemViewType(int position) {
        QuestionBean item = QuestionBean.EMPTY;

        try {
            item = this.items.get(position);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logThrowable(e);
        }

        return QuestionBean.EMPTY.equals(item) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // EMPTY placeholders are counted too, so each one takes a row.
        return this.items.size();
    }

    // Returns -1 when the position is out of range.
    @Override
    public long getItemId(int position) {
        long id = -1;

        try {
            id = this.items.get(position).getQid();
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logThrowable(e);
        }

        return id;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        // Null clears the listener; rows already bound read this field at tap time, so a change
        // reaches them as well.
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
