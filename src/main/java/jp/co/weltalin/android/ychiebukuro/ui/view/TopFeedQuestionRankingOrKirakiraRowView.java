/*
 * Feed row that shows a question's title, either a rank badge or an open/closed label with an
 * answer count, and an optional thumbnail. TopFeedQuestionRankingOrKirakiraRowView_ assigns its
 * view fields after inflation. bind picks the ranking or non-ranking presentation from the type
 * string.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedQuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.OpenStatusCheck;

public class TopFeedQuestionRankingOrKirakiraRowView extends FrameLayout implements FeedRowView {

    RelativeLayout rootLayout;

    ImageView rankIcon;

    TextView titleText;

    TextView labelText;

    ImageView thumbnailImage;

    TextView countText;

    private Context context;

    public TopFeedQuestionRankingOrKirakiraRowView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bind(TopFeedQuestionBean question, String type) {
        titleText.setText(question.getTitle());
        if ("que_view_count_ranking".equals(type)) {
            rankIcon.setVisibility(View.VISIBLE);
            // The badge drawable is looked up by name, so rank 3 resolves to ic_rank3; an unknown
            // name gives resource id 0.
            rankIcon.setImageResource(getResources().getIdentifier("ic_rank" + question.getTypeRank(), "drawable", context.getPackageName()));
            labelText.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        } else {
            rankIcon.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            // queStatus must be non-null here, since equals is called on it. A vote question shows
            // only a calendar icon with empty text.
            if (question.getQueStatus().equals("vote")) {
                labelText.setText("");
                labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_time_calender, 0);
            } else {
                // Text, color and trailing icon all follow isOpenOrActive, which is evaluated
                // separately for each of the three.
                labelText.setText(OpenStatusCheck.isOpenOrActive(question.getQueStatus())?R.string.text_openns:R.string.text_closed);
                labelText.setTextColor(ContextCompat.getColor(context, OpenStatusCheck.isOpenOrActive(question.getQueStatus())?R.color.grey_80:R.color.grey_100));
                labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, OpenStatusCheck.isOpenOrActive(question.getQueStatus())?R.drawable.ic_peple:R.drawable.ic_time_40dp_24dp, 0);
            }
            countText.setText(String.valueOf(question.getAnsCount()));
        }

        // A null or empty URL hides the thumbnail; otherwise Glide loads the image into the view.
        if (!TextUtils.isEmpty(question.getImageURL())) {
            thumbnailImage.setVisibility(VISIBLE);
            Glide.with(context).load(question.getImageURL()).into(thumbnailImage);
        } else {
            thumbnailImage.setVisibility(GONE);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Overrides View.setOnClickListener to put the handler on the inner root layout, so clicks
        // on the row's content reach it.
        rootLayout.setOnClickListener(listener);
    }

    @Override
    public View getView() {
        return this;
    }
}
