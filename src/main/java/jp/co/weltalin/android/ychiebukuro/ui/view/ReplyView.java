/*
 * One row of an answer thread, showing either an answer or a reply in one shared set of child
 * views. setAnswer resets the reply-only views and then runs the user info, content and metadata
 * steps in that order. The last step settles the collapse state, so setCollapse re-renders by
 * calling setAnswer again. setReply fills the same views with reply data, or shows an empty layout
 * when data is missing. The child fields are filled by ReplyView_, and session holds the object
 * that stores whether the nice-answer popup was shown.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.AnswerBean;
import jp.co.weltalin.android.ychiebukuro.bean.ReplyBean;
import jp.co.weltalin.android.ychiebukuro.bean.UserBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.QuestionStatus;
import jp.co.weltalin.android.ychiebukuro.common.constants.UrlPatterns;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.ErrorMessageMapper;
import jp.co.weltalin.android.ychiebukuro.common.util.Factories;
import jp.co.weltalin.android.ychiebukuro.list.HtmlUtils;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

public class ReplyView extends FrameLayout {

    private final Context context;
    protected AnswerBean answer;
    /**
     * Read only by setupAnswerMetadata, so it affects answers; setReply ignores it.
     */
    private boolean collapsed = false;
    /**
     * Assigned from Factories.createActionLogger and used for the flag of the one-time nice-answer
     * popup.
     */
    AppPreferences session;
    PopupLayout popupLayout;
    LinearLayout profileLayout;
    ImageView avatarView;
    TextView nameView;
    TextView rankView;
    TextView bodyView;
    ImageView contentImage;
    Button bestAnswerButton;
    TextView lowQualityView;
    Button niceButton;
    TextView dateView;
    ImageView reportButton;
    ImageView editButton;
    ImageView deleteButton;
    TextView niceLabel;
    LinearLayout collapseLayout;
    LinearLayout expandLayout;
    View placeholderView;
    LinearLayout answerLayout;
    LinearLayout emptyLayout;
    ImageView bestAnswerIcon;
    ImageView hiddenIcon;

    public ReplyView(Context context) {
        // The constructors chain one-arg to two-arg to three-arg, and each also calls
        // initPreferences, so the one-arg path assigns session three times.
        this(context, null);
        initPreferences();
    }

    public ReplyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPreferences();
    }

    public ReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPreferences();
    }

    private void initPreferences() {
        session = Factories.createActionLogger(getContext());
    }

    /**
     * Protected, so a subclass can replace how the avatar and content images are loaded.
     */
    protected void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    void expand() {
        // Reached from the collapse layout click wired in ReplyView_; it clears the collapsed flag
        // and re-renders the answer.
        setCollapse(false);
    }

    /**
     * setupAnswerMetadata runs after setupAnswerContent. It sets contentImage visibility again
     * from the collapse state and the image URL, so its setting wins.
     */
    public void setAnswer(AnswerBean answer) {
        // Kept so setCollapse can render the same answer again.
        this.answer = answer;

        // Clean up
        placeholderView.setVisibility(View.GONE);
        // Undoes what setReply may have shown when this view is reused: the hidden icon, the
        // placeholder and the empty layout.
        hiddenIcon.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        setupAnswerUserInfo(answer);
        setupAnswerContent(answer);
        setupAnswerMetadata(answer);
    }

    public void setCollapse(boolean b) {
        // If no answer is set yet, only the flag is stored, and it applies on the next setAnswer.
        collapsed = b;
        if (answer != null) {
            setAnswer(answer);
        }
    }

    public void setOnClickImageListener(View.OnClickListener listener) {
        contentImage.setOnClickListener(listener);
    }

    public void setOnClickLowQualityListener(View.OnClickListener listener) {
        lowQualityView.setOnClickListener(listener);
    }

    public void setOnClickNiceListener(View.OnClickListener listener) {
        niceButton.setOnClickListener(listener);
    }

    public void setOnDeleteListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setOnEditListener(OnClickListener listener) {
        editButton.setOnClickListener(listener);
    }

    public void setOnProfileListener(OnClickListener listener) {
        profileLayout.setOnClickListener(listener);
    }

    public void setOnReportListener(OnClickListener listener) {
        reportButton.setOnClickListener(listener);
    }

    public void setOnSelectBestAnswerListener(OnClickListener listener) {
        // A null listener hides the button entirely, instead of leaving it visible but doing
        // nothing.
        if (listener == null) {
            bestAnswerButton.setVisibility(GONE);
        } else {
            bestAnswerButton.setVisibility(VISIBLE);
            bestAnswerButton.setOnClickListener(listener);
        }
    }

    protected void setupAnswerContent(AnswerBean answer) {
        bodyView.clearFocus();
        bodyView.setText(answer.getContent());
        // Links are found with the app's own URL pattern. The empty scheme means nothing is added
        // in front of the matched text.
        Linkify.addLinks(bodyView, UrlPatterns.urlPattern, "");

        // Show content image if is not empty
        if (answer.getImageUrl() != null && !answer.getImageUrl().isEmpty()) {
            contentImage.setVisibility(View.VISIBLE);
            loadImage(context, answer.getImageUrl(), contentImage);
        } else {
            contentImage.setVisibility(View.GONE);
        }

        // For a best answer whose popup flag is still false, the popup is anchored to the nice
        // button and label. Its callback sets the flag, so later bindings skip it.
        if (answer.getAnsStatus().equals("ba")) {
            if (!session.niceAnswerPopupShown().get()) {
                popupLayout.showFor(niceButton, niceLabel, () -> session.niceAnswerPopupShown().set(true));
            }
        }

        niceButton.setVisibility(VISIBLE);
        // Enabled only for someone else's answer that has not been marked nice yet. Text colour:
        // own answer gives disabled, else already nice gives done, else black. For example,
        // isMe=false and isNice=true gives a disabled button with done colour and done icon.
        niceButton.setEnabled(!answer.isMe() && !answer.isNice());
        niceButton.setBackgroundResource(
                answer.isMe() ? R.drawable.button_background_disabled : R.drawable.nice_button_background);
        niceButton.setTextColor(ContextCompat.getColor(getContext(),
                answer.isMe() ? R.color.button_disabled_text : answer.isNice() ? R.color.nice_done_text : R.color.text_black));
        niceButton.setCompoundDrawablesWithIntrinsicBounds((!answer.isMe() && answer.isNice())
                        ? R.drawable.ic_nice_answer_done : R.drawable.ic_nice_answer,
                0, 0, 0);
        // A count of 0 selects the zero string and a positive count the count string. The count is
        // passed as the format argument and the result is parsed as HTML.
        niceButton.setText(HtmlUtils.fromHtml(getResources().getString(
                (answer.getNiceCount() > 0) ? R.string.answer_nice_count : R.string.answer_nice_zero, answer.getNiceCount())));

        bestAnswerIcon.setVisibility(answer.getAnsStatus().equals("ba") ? VISIBLE : GONE);

        updateLowQualityVisibility(answer);
    }

    protected void updateLowQualityVisibility(AnswerBean answer) {
        // Visibility changes only for "notba" or open/active statuses; for other statuses the
        // low-quality label keeps whatever state it had before.
        if (answer.getAnsStatus().equals("notba") || QuestionStatus.isOpenOrActive(answer.getAnsStatus())) {
            // Shown only when the flag is the string "1" and the answer is not the user's own.
            final boolean showLowQuality = !answer.isMe() && answer.getLowQuality().equals("1");
            lowQualityView.setVisibility(showLowQuality ? VISIBLE : GONE);
        }
    }

    protected void setupAnswerMetadata(AnswerBean answer) {
        dateView.setText(DateUtils.formatRelativeTime(context, answer.getAnsPostDate()));
        reportButton.setVisibility(answer.isMe() ? GONE : VISIBLE);
        // Edit and delete appear only on the user's own answer while its status is open or active.
        editButton.setVisibility(answer.isMe() && QuestionStatus.isOpenOrActive(answer.getAnsStatus()) ? VISIBLE : GONE);
        deleteButton.setVisibility(answer.isMe() && QuestionStatus.isOpenOrActive(answer.getAnsStatus()) ? VISIBLE : GONE);
        // A best answer gets background 0, which removes the background. Otherwise the user's own
        // answer gets its highlight colour and others get white.
        setBackgroundResource(answer.getAnsStatus().equals("ba") ? 0 : answer.isMe() ? R.color.own_reply_background : R.color.white);

        // Collapsed: the body is cut to 3 lines with an ellipsis, not selectable, the image is
        // hidden, and the collapse layout is shown for tapping. This overrides the image
        // visibility that setupAnswerContent set.
        if (collapsed) {
            bodyView.setEllipsize(TextUtils.TruncateAt.END);
            bodyView.setMaxLines(3);
            bodyView.setTextIsSelectable(false);
            contentImage.setVisibility(GONE);
            expandLayout.setVisibility(GONE);
            collapseLayout.setVisibility(VISIBLE);
        } else {
            bodyView.setEllipsize(null);
            bodyView.setMaxLines(Integer.MAX_VALUE);
            bodyView.setTextIsSelectable(true);
            // The image was already loaded in setupAnswerContent, so expanding only has to show it
            // again when a URL exists.
            contentImage.setVisibility(TextUtils.isEmpty(answer.getImageUrl()) ? GONE : VISIBLE);
            expandLayout.setVisibility(VISIBLE);
            collapseLayout.setVisibility(GONE);
        }
    }

    protected void setupAnswerUserInfo(AnswerBean answer) {
        // An empty nickname marks an anonymous answer: default avatar, anonymous name in black.
        // Otherwise the avatar is loaded and chieName is shown in the link colour.
        if (TextUtils.isEmpty(answer.getNickName())) {
            avatarView.setImageResource(R.drawable.img_user_anonymous);
        } else {
            loadImage(context, answer.getUserImageUrl(), avatarView);
        }

        final String chieName = TextUtils.isEmpty(answer.getNickName()) ? getResources().getString(R.string.question_anonymous_name) : answer.getChieName();
        nameView.setText(chieName);
        nameView.setTextColor(ContextCompat.getColor(getContext(),
                TextUtils.isEmpty(answer.getNickName()) ? R.color.text_black : R.color.user_name_link));

        // Rank
        final int rankMessageId = ErrorMessageMapper.getErrorMessageRes(answer.getUserStatus());
        // The mapper gives a string resource for the user status, and 0 means there is nothing to
        // show, so the rank line is hidden.
        if (rankMessageId == 0) {
            rankView.setVisibility(View.GONE);
        } else {
            rankView.setVisibility(View.VISIBLE);
            rankView.setText(rankMessageId);
        }
    }

    public void setReply(ReplyBean reply, UserBean user, boolean isMine, boolean deletable) {
        // Replies show the placeholder view, which setAnswer hides.
        placeholderView.setVisibility(View.VISIBLE);
        // Both the reply content and the user are needed. If either is missing, the row shows only
        // the empty layout on white.
        if (reply.getContent() != null && user != null) {
            answerLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            hiddenIcon.setVisibility(View.VISIBLE);
            setupReplyUserInfo(reply, user);
            setupReplyContent(reply, isMine, deletable);
            return;
        }
        // No reply content or user: show the empty layout instead
        answerLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        setBackgroundResource(R.color.white);
    }

    protected void setupReplyUserInfo(ReplyBean reply, UserBean user) {
        // The nickname is not null-checked, so a null nickname would throw here.
        if (reply.getNickname().isEmpty()) {
            avatarView.setImageResource(R.drawable.img_user_anonymous);
        } else {
            loadImage(context, user.getImageURL(), avatarView);
        }

        final String chieName = reply.getNickname().isEmpty() ? context.getString(R.string.question_anonymous_name) : reply.getChieName();
        nameView.setText(chieName);
        nameView.setTextColor(ContextCompat.getColor(context,
                reply.getNickname().isEmpty() ? R.color.text_black : R.color.user_name_link));

        // Rank
        final int rankMessageId = ErrorMessageMapper.getErrorMessageRes(user.getStatus());
        // The rank is shown only for a reply with a nickname and a non-zero rank resource;
        // anonymous replies never show it.
        if (rankMessageId != 0 && !reply.getNickname().isEmpty()) {
            rankView.setVisibility(View.VISIBLE);
            rankView.setText(rankMessageId);
        } else {
            rankView.setVisibility(View.GONE);
        }
    }

    protected void setupReplyContent(ReplyBean reply, boolean isMine, boolean deletable) {
        bodyView.setText(reply.getContent());
        Linkify.addLinks(bodyView, UrlPatterns.urlPattern, "");

        // Show content image if is not empty
        if (reply.getImageURL() != null && !reply.getImageURL().isEmpty()) {
            contentImage.setVisibility(View.VISIBLE);
            loadImage(context, reply.getImageURL(), contentImage);
        } else {
            contentImage.setVisibility(View.GONE);
        }

        // Replies have no nice or edit actions. Passing null below hides the best-answer button
        // through setOnSelectBestAnswerListener.
        niceButton.setVisibility(GONE);
        dateView.setText(DateUtils.formatRelativeTime(context, reply.getCreated()));
        reportButton.setVisibility(isMine ? GONE : VISIBLE);
        editButton.setVisibility(GONE);
        // Delete needs both ownership and the caller's deletable flag, while report is shown only
        // to other users.
        deleteButton.setVisibility(isMine && deletable ? VISIBLE : GONE);
        setOnSelectBestAnswerListener(null);
        setBackgroundResource(isMine ? R.color.own_reply_background : R.color.white);
    }
}
