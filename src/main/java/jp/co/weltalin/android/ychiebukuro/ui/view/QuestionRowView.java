/*
 * Binds one QuestionBean to a list row: an optional rank badge, the title, a status label with an
 * icon, the answer count and an optional thumbnail loaded with Glide. bind does all the work, and
 * setQuestion is bind with no rank. Clicks are routed to the inner container rather than this
 * frame. The view fields are assigned from outside before any of these run.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.OpenStatusCheck;

/**
 * 質問一覧の1行を表示するView
 */
public class QuestionRowView extends FrameLayout {

    private final Context context;

    LinearLayout container;
    ImageView rankIcon;
    TextView titleView;
    TextView typeLabel;
    ImageView thumbnailView;
    TextView answerCountView;
    TextView dateView;

    public QuestionRowView(final Context context) {
        this(context, null);
    }

    public QuestionRowView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionRowView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * A positive rankImageNumber switches the row to ranking style: the badge is shown and the
     * status label and answer count are hidden; zero or below restores them.
     */
    public void bind(final QuestionBean question, final int rankImageNumber) {
        // ランキング表示時は質問のタイプ表示はしない
        if (rankImageNumber > 0) {
            rankIcon.setVisibility(VISIBLE);
            // The drawable is looked up by name, so rank 3 resolves ic_rank3; getIdentifier
            // returns 0 when no such drawable exists.
            rankIcon.setImageResource(getResources().getIdentifier("ic_rank" + rankImageNumber, "drawable", getContext().getPackageName()));
            typeLabel.setVisibility(GONE);
            answerCountView.setVisibility(GONE);
        } else {
            rankIcon.setVisibility(GONE);
            typeLabel.setVisibility(VISIBLE);
            answerCountView.setVisibility(VISIBLE);
        }

        titleView.setText(question.getTitle());

        // The status string must be non-null, since equals is called on it; "vote" shows only an
        // icon with empty text.
        if(question.getQueStatus().equals("vote")) {
            typeLabel.setText("");
            typeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question_attribute_vote, 0);
        } else {
            // Other statuses split on OpenStatusCheck.isOpenOrActive, which picks the text, colour
            // and trailing icon together.
            typeLabel.setText(OpenStatusCheck.isOpenOrActive(question.getQueStatus()) ? R.string.question_status_openactive : R.string.question_status_closed);
            typeLabel.setTextColor(ContextCompat.getColor(context, OpenStatusCheck.isOpenOrActive(question.getQueStatus()) ? R.color.yahoo_green : R.color.grey_7));
            typeLabel.setCompoundDrawablesWithIntrinsicBounds(0,
                0, OpenStatusCheck.isOpenOrActive(question.getQueStatus()) ? R.drawable.ic_question_attribute_openactive : R.drawable.ic_question_attribute_closed,
                0);
        }

        answerCountView.setText(String.valueOf(question.getAnsCount()));

        // Both branches set visibility, so a row bound to a question without an image hides a
        // thumbnail shown for an earlier one.
        if (!TextUtils.isEmpty(question.getImageURL())) {
            thumbnailView.setVisibility(VISIBLE);
            Glide.with(context)
                .load(question.getImageURL())
                .into(thumbnailView);
        } else {
            thumbnailView.setVisibility(GONE);
        }
    }

    /**
     * Overridden so the listener goes to the inner container, so taps register on the row's
     * content area rather than on this frame.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        container.setOnClickListener(listener);
    }


    public void setQuestion(final QuestionBean question) {
        bind(question, 0);
    }
}
