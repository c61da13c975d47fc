/*
 * RecyclerView adapter that shows QuestionBean rows as RelatedQuestionRowView. It reads directly
 * from the list given to the constructor and reports taps to the listener set by setClickListener.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.list.ViewHolder;
import jp.co.weltalin.android.ychiebukuro.ui.view.RelatedQuestionRowView;
import jp.co.weltalin.android.ychiebukuro.ui.view.RelatedQuestionRowView_;

public class RelatedQuestionAdapter extends RecyclerView.Adapter<ViewHolder<?>> {

    private Context context;
    private List<QuestionBean> items;
    private RelatedQuestionClickListener clickListener;

    public RelatedQuestionAdapter(Context context, List<QuestionBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder<?> holder, int i) {
        RelatedQuestionRowView view = (RelatedQuestionRowView) holder.getView();
        QuestionBean bean = items.get(i);
        // The bind-time position goes to the row along with the bean.
        view.bind(bean, i);
        // The position is read when the row is clicked, so it is current after inserts or removals
        // above it; the listener must be set before any tap.
        view.setOnClickListener(v -> clickListener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(ViewGroup viewGroup, int i) {
        // There is one view type, so every holder gets a new row view created from the stored
        // context.
        RelatedQuestionRowView view = RelatedQuestionRowView_.create(context);
        return new ViewHolder<>(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(RelatedQuestionClickListener listener) {
        this.clickListener = listener;
    }

    public interface RelatedQuestionClickListener {
        void onItemClick(View view, int position);
    }
}
