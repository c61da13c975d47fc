/*
 * Card that shows a titled group of feed questions. bindQuestion sets the title and styles the
 * card by group type. It then rebuilds one row per question through the row views' factory methods
 * and wires the per-row and see-more clicks from the view bean. TopFeedQuestionView_ assigns its
 * view fields after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedQuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedQuestionViewBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DensityUtils;

public class TopFeedQuestionView extends FrameLayout {

    TextView titleText;

    LinearLayout rowContainer;

    TextView moreButton;

    private Context context;

    public TopFeedQuestionView(Context context) {
        super(context);
        this.context = context;
    }

    public void bindQuestion(TopFeedQuestionViewBean topFeedQuestionViewBean) {
        if (TextUtils.isEmpty(topFeedQuestionViewBean.getTitle())) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
            titleText.setText(topFeedQuestionViewBean.getTitle());
        }

        CardView cardView = findViewById(R.id.question_cardview);

        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams)cardView.getLayoutParams());
        // Kirakira and ranking groups get a floating card, with news_default_margin on every side
        // and a 10dp corner radius; other types get a flush card.
        if ("kirakira".equals(topFeedQuestionViewBean.getType())
                || "que_view_count_ranking".equals(topFeedQuestionViewBean.getType())) {
            int margin = context.getResources().getDimensionPixelSize(R.dimen.news_default_margin);
            layoutParams.setMargins(margin, margin, margin, margin);
            cardView.setRadius(DensityUtils.dpToPx(getContext(), 10));
        }else {
            layoutParams.setMargins(0, 0, 0, 0);
            cardView.setRadius(0);
        }

        // The rows are cleared before the null check, so rebinding never keeps old rows, even when
        // the new bean has no questions.
        rowContainer.removeAllViews();
        if (topFeedQuestionViewBean.getQuestionBeans() == null) {
            return;
        }
        // Positions are 1-based: the third question is reported as position 3.
        int index = 1;
        for (final TopFeedQuestionBean question : topFeedQuestionViewBean.getQuestionBeans()) {
            FeedRowView view;

            // Only the main type uses the main row view; every other type uses the
            // ranking/kirakira row.
            if ("main".equals(topFeedQuestionViewBean.getType())) {
                view = TopFeedQuestionMainRowView_.create(context);
            } else {
                view = TopFeedQuestionRankingOrKirakiraRowView_.build(context);
            }

            view.bind(question, topFeedQuestionViewBean.getType());
            OnQuestionRowClickListener onClickQuestionListener = topFeedQuestionViewBean.getOnClickQuestionListener();
            final int finalI = index;
            // A null bean listener passes null, so the row gets no click handler.
            view.setOnClickListener(onClickQuestionListener == null ? null : v -> onClickQuestionListener.onItemClick(question, finalI));
            rowContainer.addView(view.getView());
            index++;
        }

        // The second setVisibility wins: the see-more button is shown only for
        // que_view_count_ranking.
        moreButton.setVisibility(VISIBLE);
        moreButton.setOnClickListener(topFeedQuestionViewBean.getOnClickSeeMoreListener());
        moreButton.setVisibility("que_view_count_ranking".equals(topFeedQuestionViewBean.getType()) ? VISIBLE : GONE);
    }

    public interface OnQuestionRowClickListener {
        void onItemClick(TopFeedQuestionBean question, int position);
    }

}
