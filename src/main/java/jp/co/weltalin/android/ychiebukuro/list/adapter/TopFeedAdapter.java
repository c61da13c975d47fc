/*
 * Adapts a mixed list of top-feed beans into three kinds of rows: a progress indicator, a question
 * card and a recommended-category card. getItemViewType maps each bean's runtime class to a type
 * number, onCreateViewHolder builds the matching view for that number, and onBindViewHolder casts
 * the held view and the bean back by the same number, so all three methods must agree on the
 * mapping.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.DefaultBean;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedInterestCategoryViewBean;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedQuestionViewBean;
import jp.co.weltalin.android.ychiebukuro.bean.ViewBean;
import jp.co.weltalin.android.ychiebukuro.list.ViewHolder;
import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedInterestCategoryView;
import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedInterestCategoryView_;
import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedProgressBarView;
import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedProgressBarView_;
import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedQuestionView;
import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedQuestionView_;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TopFeedAdapter extends BaseItemAdapter<ViewBean> {
    // Context used to create every row view, including the blank fallback view.
    private Context context;

    public TopFeedAdapter(@NonNull Context context, @NonNull List<ViewBean> items) {
        this.context = context;
        this.items = items;
    }

    // Type numbers other than 0, 1 and 2 fall through the switch, so such rows are left unbound.
    @Override
    public void onBindViewHolder(final ViewHolder<?> holder, final int position) {
        switch (getItemViewType(position)) {
            case 0: // プログレスバー
                ((TopFeedProgressBarView) holder.getView()).showIndeterminate();
                return;
            case 1:
                ((TopFeedQuestionView) holder.getView()).bindQuestion((TopFeedQuestionViewBean) this.items.get(position));
                return;
            case 2: // おすすめカテゴリ
                ((TopFeedInterestCategoryView) holder.getView()).bind((TopFeedInterestCategoryViewBean) this.items.get(position));
                return;
        }
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                return new ViewHolder<>(TopFeedProgressBarView_.create(context));
            }
            case 1: {
                return new ViewHolder<>(TopFeedQuestionView_.build(context));
            }
            case 2: {
                return new ViewHolder<>(TopFeedInterestCategoryView_.create(context));
            }
        }
        // Any type number other than 0, 1 or 2 gets an empty plain View, so a bean of an unhandled
        // class still yields a holder instead of failing.
        return new ViewHolder<>(new View(this.context));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a TopFeedQuestionViewBean gives 1 and a DefaultBean gives 0; beans of any other
        // class are left to the base adapter.
        if (this.items.get(position) instanceof TopFeedQuestionViewBean) {
            return 1;
        }
        if (this.items.get(position) instanceof TopFeedInterestCategoryViewBean) {
            return 2;
        }
        if (this.items.get(position) instanceof DefaultBean) {
            return 0;
        }
        return super.getItemViewType(position);
    }
}
