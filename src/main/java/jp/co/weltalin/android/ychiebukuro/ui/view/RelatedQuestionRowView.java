/*
 * A cell for a horizontal list of related questions. bind chooses between two looks. For the
 * QuestionBean.EMPTY sentinel it draws a narrow placeholder. Otherwise it draws a 240 dp card with
 * the title, open, resolved or vote status, answer count and relative post time. The child fields
 * are filled by RelatedQuestionRowView_ after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.OpenStatusCheck;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.DensityUtils;

public class RelatedQuestionRowView extends FrameLayout {

    RelativeLayout container;

    TextView titleView;

    TextView statusView;

    TextView timeView;

    TextView answerCount;

    LinearLayout placeholderLayout;

    private Context context;

    public RelatedQuestionRowView(final Context context) {
        super(context);
        this.context = context;
    }

    public void bind(final QuestionBean questionBean, final int index) {
        // Placeholder case: the container becomes 98 dp wide with a 16 dp right margin. The text
        // views are made INVISIBLE rather than GONE, so they keep their layout space behind the
        // placeholder.
        if (QuestionBean.EMPTY.equals(questionBean)) {
            container.getLayoutParams().width = DensityUtils.dpToPx(context, 98);
            MarginLayoutParams lp = (MarginLayoutParams) container.getLayoutParams();
            lp.setMargins(0, 0, DensityUtils.dpToPx(context, 8 * 2), 0);
            container.setLayoutParams(lp);
            placeholderLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            statusView.setVisibility(View.INVISIBLE);
            answerCount.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
        } else {
            // Only the first position gets an 8 dp left margin, which indents the start of the
            // row. The other positions leave the margins as they are.
            if (index == 0) {
                final MarginLayoutParams lp = (MarginLayoutParams) container.getLayoutParams();
                lp.setMargins(DensityUtils.dpToPx(context, 8), 0, 0, 0);
                container.setLayoutParams(lp);
            }

            // The width is changed on the existing layout params object; it takes effect when the
            // layout is next measured.
            container.getLayoutParams().width = DensityUtils.dpToPx(context, 240);
            placeholderLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            answerCount.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);

            titleView.setText(questionBean.getTitle());
            // The status "vote" shows only the vote icon with empty text. Any other status goes
            // through isOpenOrActive to pick the accepting or resolved text, colour and icon. A
            // null status would throw here.
            if (questionBean.getQueStatus().equals("vote")) {
                statusView.setText("");
                statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_status_vote, 0);
            } else {
                statusView.setText(OpenStatusCheck.isOpenOrActive(questionBean.getQueStatus())
                        ? R.string.question_status_accepting
                        : R.string.question_status_resolved);
                statusView.setTextColor(ContextCompat.getColor(context,
                        OpenStatusCheck.isOpenOrActive(questionBean.getQueStatus())
                                ? R.color.status_open_text
                                : R.color.status_closed_text));
                statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        OpenStatusCheck.isOpenOrActive(questionBean.getQueStatus())
                                ? R.drawable.ic_status_open
                                : R.drawable.ic_status_closed,
                        0);
            }

            answerCount.setText(String.valueOf(questionBean.getAnsCount()));
            // The post date is turned into relative text by DateUtils with this view's context.
            timeView.setText(DateUtils.formatRelativeTime(context, questionBean.getQuePostDate()));
        }
    }

}
