/*
 * Shows a RecyclerView list made of one header row, one body row per Interest, and one footer row,
 * all held as RecyclerConfig entries built by buildItems. Each entry's RecyclerType code is its
 * view type, which onCreateViewHolder turns back into a row view. onBindViewHolder then binds body
 * rows and wires their clicks to the listener given by setClickListener. removeItem and moveItem
 * edit the entries in place and send matching per-row notifications, while setItems rebuilds the
 * whole list, header and footer included. getBodyItems reads back the body order after such edits.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.common.constants.RecyclerConfig;
import jp.co.weltalin.android.ychiebukuro.common.constants.RecyclerType;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.list.ViewHolder;
import jp.co.weltalin.android.ychiebukuro.ui.view.ClickableFeedFooterLayout;
import jp.co.weltalin.android.ychiebukuro.ui.view.ClickableFrameLayout;
import jp.co.weltalin.android.ychiebukuro.ui.view.FeedRowLayout;
import jp.co.weltalin.android.ychiebukuro.ui.view.MenuItemView;
import jp.co.weltalin.android.ychiebukuro.ui.view.MenuItemViewWithClicks;

/**
 * ヘッダー・ボディ・フッターを並べて表示するAdapter
 */
public class MixedRecyclerAdapter extends RecyclerView.Adapter<ViewHolder<?>> {

    /**
     * As built by buildItems, the header is at index 0, the footer is at the last index, and body
     * entries sit between them.
     */
    private List<RecyclerConfig> items;
    private Context context;
    private MixedAdapterClickListener clickListener;

    public MixedRecyclerAdapter(Context context, List<Interest> items) {
        this.items = buildItems(items);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder<?> holder, int i) {

        // When the position is out of range, the default Interest is bound instead and the
        // exception is only logged.
        Interest bean = Interest.createDefault().build(); // 取得できなかった時のデフォルト

        try {
            bean = items.get(i).getBean(); // 実データ
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logThrowable(e);
        }

        // ClickableFrameLayout rows only forward clicks to onSubItemClick and get no data.
        // MenuItemView rows are bound to their bean and forward clicks to onItemClick. The
        // listener is read at click time, so setClickListener must run before a row is tapped, and
        // getAdapterPosition reports the row's current position even after moves.
        if (holder.getView() instanceof ClickableFrameLayout) {
            ((ClickableFrameLayout) holder.getView()).setOnItemClickListener(view -> clickListener.onSubItemClick(view, holder.getAdapterPosition()));
        } else if (holder.getView() instanceof MenuItemView) {
            ((MenuItemView) holder.getView()).bindItem(bean);
            ((MenuItemView) holder.getView()).setOnItemClickListener(view -> clickListener.onItemClick(view, holder.getAdapterPosition()));
        }

    }

    /**
     * 指定位置の要素を削除
     *
     * @param i 削除したい要素の位置
     */
    public void removeItem(int i) {
        // Positions count the header, so the first body item is at 1; notifyItemRemoved animates
        // only that row.
        items.remove(i);
        notifyItemRemoved(i);

    }

    /**
     * @return BODY要素のリスト
     */
    public List<Interest> getBodyItems() {
        // Walks the entries in their current order and skips the header and footer, so after
        // moveItem the result reflects the new order.
        List<Interest> arrayList = new ArrayList<>();
        for (RecyclerConfig config : this.items) {
            if (config.getRecyclerType() == RecyclerType.BODY) {
                arrayList.add(config.getBean());
            }
        }
        return arrayList;
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Turns the view type code back into a RecyclerType: HEADER gets a
        // ClickableFeedFooterLayout, FOOTER gets a FeedRowLayout, and BODY or any other code gets
        // a MenuItemViewWithClicks.
        switch (RecyclerType.Companion.fromCode(i)) {
            case HEADER:
                return new ViewHolder<>(ClickableFeedFooterLayout.build(context));
            case FOOTER:
                return new ViewHolder<>(FeedRowLayout.build(context));
            default:
                return new ViewHolder<>(MenuItemViewWithClicks.build(context));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position is logged and reported as a BODY row.
        int viewType = RecyclerType.BODY.getCode();
        try {
            viewType = items.get(position).getRecyclerType().getCode();
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logThrowable(e);
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        long itemId;

        try {
            itemId = items.get(position).getBean().getId();
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logThrowable(e);
            // An out-of-range position is logged and gets -1 as its id.
            itemId = -1L;
        }

        return itemId;

    }

    /**
     * 指定されたポジションの要素を移動する
     *
     * @param fromPosition 開始地点
     * @param toPosition 終了地点
     */
    public void moveItem(int fromPosition, int toPosition) {
        // toPosition is the final index after the move. Example: moving 1 to 3 in [H,A,B,C,F] removes A to
        // give [H,B,C,F], then inserts it to give [H,B,C,A,F].
        RecyclerConfig objectFrom = items.get(fromPosition);
        items.remove(fromPosition);
        items.add(toPosition, objectFrom);
        // Sends the same from and to pair that the list just used, so RecyclerView moves one row
        // and keeps its views in step with the entries.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Adapter内に必要なリスナーをセットする
     *
     * @param listener クリックリスナー
     */
    public void setClickListener(MixedAdapterClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 与えられたItemからHeader付きのリストを作り直す
     *
     * @param newItems 表示する要素
     */
    public void setItems(List<Interest> newItems) {

        // The header and footer are rebuilt together with the bodies; an empty newItems gives just
        // the header and footer.
        this.items.clear();
        this.items.addAll(buildItems(newItems));

        notifyDataSetChanged();
    }

    /**
     * ヘッダーとフッターを付けた表示用リストを作る
     */
    private List<RecyclerConfig> buildItems(List<Interest> newItems) {
        List<RecyclerConfig> setItems = new ArrayList<>();
        setItems.add(new RecyclerConfig(RecyclerType.HEADER)); // ヘッダーを追加
        for (Interest bean : newItems) {
            RecyclerConfig da = new RecyclerConfig(RecyclerType.BODY, bean);
            setItems.add(da);
        }
        // The footer goes after all bodies, so two interests give [HEADER, BODY, BODY, FOOTER] and
        // an item count of 4.
        setItems.add(new RecyclerConfig(RecyclerType.FOOTER));
        return setItems;
    }

    /**
     * Both callbacks receive the adapter position, which counts the header row.
     */
    public interface MixedAdapterClickListener {
        void onItemClick(View view, int i);

        void onSubItemClick(View view, int i);
    }
}
