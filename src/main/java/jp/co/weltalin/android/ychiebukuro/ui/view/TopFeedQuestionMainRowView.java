/*
 * Fills one question row of the top feed from a TopFeedQuestionBean: title, status, answer count,
 * category, relative post time, best answer and thumbnail. Each optional part sets its visibility
 * in both branches, so a reused row does not keep an earlier question's state. Clicks are routed
 * to the inner container. The subclass binds the fields after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedQuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.OpenStatusCheck;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;

/**
 * トップフィードの質問1件分を表示するビューです。
 */
public class TopFeedQuestionMainRowView extends FrameLayout implements FeedRowView {
  RelativeLayout container;
  TextView titleView;
  TextView statusView;
  ImageView thumbnail;
  TextView answerCountView;
  TextView nicknameView;
  LinearLayout extraContainer;
  TextView extraView;
  TextView timeView;

  /**
   * Kept for color lookup, date formatting and Glide loading.
   */
  private Context context;

  public TopFeedQuestionMainRowView(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public void bind(TopFeedQuestionBean question, String feedType) {
    titleView.setText(question.getTitle());

    // A "vote" status shows only the vote icon and no text. equals throws if the status is null.
    if (question.getQueStatus().equals("vote")) {
      statusView.setText("");
      statusView.setCompoundDrawablesWithIntrinsicBounds(
          0, 0, R.drawable.ic_status_vote, 0);
    } else {
      // For other statuses, the label, text color and icon are all chosen by the same
      // isOpenOrActive check.
      statusView.setText(OpenStatusCheck.isOpenOrActive(question.getQueStatus()) ?
          R.string.question_status_accepting : R.string.question_status_resolved);
      statusView.setTextColor(ContextCompat.getColor(context,
          OpenStatusCheck.isOpenOrActive(question.getQueStatus()) ? R.color.status_open_text : R.color.status_closed_text));
      statusView.setCompoundDrawablesWithIntrinsicBounds(
          0, 0,
          OpenStatusCheck.isOpenOrActive(question.getQueStatus()) ? R.drawable.ic_status_open : R.drawable.ic_status_closed, 0);
    }

    answerCountView.setText(String.valueOf(question.getAnsCount()));

    // nicknameView shows the category name here and is hidden when there is no category or the
    // name is empty.
    if (question.getCategory() != null && !TextUtils.isEmpty(question.getCategory().getCategory())) {
      nicknameView.setVisibility(View.VISIBLE);
      nicknameView.setText(question.getCategory().getCategory());
    } else {
      nicknameView.setVisibility(View.GONE);
    }

    // The post date is a string of epoch seconds, scaled to milliseconds. For example,
    // "1500000000" becomes 1500000000000. A non-numeric or null value throws
    // NumberFormatException, which hides the time and logs the error.
    try {
      timeView.setVisibility(View.VISIBLE);
      timeView.setText(DateUtils.formatRelativeTime(context, Long.valueOf(question.getQuePostDate()) * 1000L));
    } catch (NumberFormatException e) {
      timeView.setVisibility(View.GONE);
      DebugLog.logThrowable(e);
    }

    // The best-answer block is shown only when there is non-empty text.
    if (!TextUtils.isEmpty(question.getBestAnswer())) {
      extraContainer.setVisibility(View.VISIBLE);
      extraView.setText(question.getBestAnswer());
    } else {
      extraContainer.setVisibility(View.GONE);
    }

    // Clearing first cancels any load still pending for a recycled ImageView, so an earlier
    // question's image cannot land on this row.
    Glide.clear(thumbnail);
    if (!TextUtils.isEmpty(question.getImageURL())) {
      thumbnail.setVisibility(View.VISIBLE);
      Glide.with(context)
          .load(question.getImageURL()).into(thumbnail);
    } else {
      thumbnail.setVisibility(View.GONE);
    }
  }

  /**
   * Routes clicks to the container rather than the whole frame.
   */
  @Override
  public void setOnClickListener(OnClickListener onClickListener) {
    container.setOnClickListener(onClickListener);
  }

  /**
   * Returns itself so FeedRowView callers can add the row to a layout.
   */
  @Override
  public View getView() {
    return this;
  }
}
