/*
 * A search-result row that fills title, thumbnail, status, date, counts, category, more button and
 * best-answer icon from a QuestionBean. The shorter bind overloads and setQuestion all end in the
 * six-argument bind, supplying no keyword, search type 0, not mine and a visible view count, and
 * setQuestion also hides the more button. Most fields set visibility in both branches, so the view
 * can be bound again to another question.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.OpenStatusCheck;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.KeywordHighlighter;

import lombok.NonNull;

public class SearchResultListItemView extends FrameLayout {

    ImageView baIcon;

    TextView titleText;

    ImageView thumbnail;

    TextView statusText;

    TextView dateText;

    TextView viewCountText;

    TextView answerCountText;

    TextView voteCountText;

    ImageView moreButton;

    TextView categoryText;

    public SearchResultListItemView(Context context) {
        super(context);
    }

    /**
     * Delegates with a null keyword, not mine and the view count shown.
     */
    public void bind(@NonNull QuestionBean question, OnClickListener moreButtonClickListener) {
        bind(question, moreButtonClickListener, null, false, false);
    }

    public void setViewCountVisibility(int visibility) {
        viewCountText.setVisibility(visibility);
    }

    /**
     * 質問のデータをセットします。
     *
     * @param question
     */
    public void setQuestion(@NonNull QuestionBean question) {
        bind(question, null);
    }

    /**
     * question's status must be non-null since it is compared with equals, and its category must
     * be non-null when searchType is 3 or 16.
     */
    public void bind(@NonNull QuestionBean question, OnClickListener moreButtonClickListener, String keyword,
                     int searchType,
                     boolean isMine,
                     boolean hideViewCount) {
        titleText.setText(KeywordHighlighter.highlightKeyword(question.getTitle(), keyword));

        // サムネイルのセット
        Glide.clear(thumbnail);
        // Any earlier Glide request on the thumbnail is cleared first, so an image from a previous
        // question cannot land here; a null or empty URL hides the thumbnail.
        if (question.getImageURL() != null && !question.getImageURL().isEmpty()) {
            thumbnail.setVisibility(VISIBLE);
            Glide.with(getContext())
                .load(question.getImageURL())
                .into(thumbnail);
        } else {
            thumbnail.setVisibility(GONE);
        }

        // ステータスのセット
        final boolean isVoteStatus = question.getQueStatus().equals("vote");
        // Vote-status questions that are not the user's own get an empty status and keep their old
        // text color.
        if (isVoteStatus && !isMine) {
            statusText.setText("");
        } else {
            // OpenStatusCheck is consulted before the vote check, so any status it accepts shows
            // as accepting; of the rest, vote shows as voting and everything else as resolved. The
            // color follows the same order.
            statusText.setText(OpenStatusCheck.isOpenOrActive(question.getQueStatus()) ? R.string.question_status_accepting : isVoteStatus ? R.string.question_status_voting :
                R.string.question_status_resolved);
            statusText.setTextColor(
                ContextCompat.getColor(getContext(), OpenStatusCheck.isOpenOrActive(question.getQueStatus()) ? R.color.status_open_text : isVoteStatus ? R.color.status_vote_text :
                    R.color.status_closed_text));
        }

        // 質問日時のセット
        dateText.setText(DateUtils.formatRelativeTime(getContext(), question.getQuePostDate()));

        // 閲覧数のセット
        if (hideViewCount) {
            viewCountText.setVisibility(GONE);
        } else {
            viewCountText.setVisibility(VISIBLE);
            viewCountText.setText(String.valueOf(question.getViewCount()));
        }

        // 回答数のセット
        answerCountText.setText(String.valueOf(question.getAnsCount()));

        //カテゴリのセット
        if (searchType == 3 || searchType == 16) {
            // Only search types 3 and 16 show the category; any other value, including the default
            // 0, hides it.
            categoryText.setVisibility(VISIBLE);
            categoryText.setText(question.getCategory().getCategory());
        } else {
            categoryText.setVisibility(GONE);
        }

        // コイン数のセット
        if (question.getCoin() == 0) {
            // A coin count of 0 hides the count instead of showing zero.
            voteCountText.setVisibility(GONE);
        } else {
            voteCountText.setVisibility(VISIBLE);
            voteCountText.setText(String.valueOf(question.getCoin()));
        }

        // more のクリックリスナを処理
        if (moreButtonClickListener == null) {
            moreButton.setVisibility(GONE);
        } else {
            moreButton.setVisibility(VISIBLE);
            moreButton.setOnClickListener(moreButtonClickListener);
        }

        // ベストアンサーアイコン
        baIcon.setVisibility(question.getQueStatus().equals("ba") ? VISIBLE : GONE);
    }

    public void bind(@NonNull QuestionBean question, OnClickListener moreButtonClickListener, String keyword,
                     boolean isMine,
                     boolean hideViewCount) {
        // searchType is fixed at 0, so this overload never shows the category.
        bind(question, moreButtonClickListener, keyword, 0, isMine, hideViewCount);
    }
}
