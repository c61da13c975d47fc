/*
 * Shows one question with its poster's icon, name and status, the text with linked URLs, an
 * optional supplement and image, categories, date, view count and a nice button. setQuestion
 * drives all of it by running setupUserInfo, then setupQuestionContent, then bindQuestion.
 * setCollapse re-runs that same pass, so parts hidden while collapsed get their visibility back
 * when expanded. A subclass assigns the child view fields after inflation, so they must be bound
 * before setQuestion or any setter that touches a view. Click handlers read the stored question
 * and either open other screens or forward to listeners the owner supplies.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.MyChiebukuroActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.SearchResultActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.SelectCategoryActivity_;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.OpenStatusCheck;
import jp.co.weltalin.android.ychiebukuro.common.constants.UrlPatterns;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.ErrorMessageMapper;
import jp.co.weltalin.android.ychiebukuro.common.util.Factories;
import jp.co.weltalin.android.ychiebukuro.list.HideProgressListener;
import jp.co.weltalin.android.ychiebukuro.list.HtmlUtils;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

public class QuestionView extends FrameLayout {
    LinearLayout bottomContainer;
    LinearLayout collapsedContainer;
    protected View.OnClickListener deleteSubCategoryListener;
    protected View.OnClickListener deleteQuestionListener;
    protected View.OnClickListener addSupplementListener;
    ProgressBar imageProgressBar;
    protected QuestionBean question;
    protected View.OnClickListener reportQuestionListener;
    TextView tooltipAnchor;
    PopupLayout popupView;
    ImageView userIcon;
    TextView userName;
    TextView userStatusText;
    ProgressBar progressBar;
    TextView questionText;
    TextView supplementLabel;
    TextView supplementText;
    ImageView questionImage;
    Button addSupplementButton;
    Button deleteButton;
    /**
     * Created in every constructor and read in bindQuestion to decide whether the nice-button
     * tooltip still needs to be shown.
     */
    AppPreferences userStateStore;
    Button niceButton;
    TextView categoryText;
    TextView subCategoryText;
    RelativeLayout footer;
    TextView dateText;
    TextView answerCountText;
    TextView niceCountText;
    ImageView collapseIcon;
    ImageView expandIcon;
    /**
     * Starts false, so a question is shown expanded unless setCollapse(true) is called;
     * bindQuestion reads it on each setQuestion pass.
     */
    private boolean collapsed = false;

    public QuestionView(Context context) {
        super(context);
        initUserState();
    }

    /**
     * With no listener the image loads directly into the view. With a listener, the request is
     * built first so the listener can be attached before loading starts; setupQuestionContent uses
     * this to hide its progress bar.
     */
    protected void loadImage(String imageURL, RequestListener<String, GlideDrawable> listener, ImageView imageView) {
        if (listener == null) {
            Glide.with(getContext()).load(imageURL).into(imageView);
        } else {
            DrawableTypeRequest<String> asset = Glide.with(getContext()).load(imageURL);
            asset.listener(listener);
            asset.into(imageView);
        }
    }

    public void onClickCategory() {
        showCategoryDialog();
    }

    /**
     * Bound to a tap on the collapsed container. It re-renders the stored question in full through
     * setCollapse.
     */
    void expandQuestion() {
        setCollapse(false);
    }

    /**
     * Does nothing before a question is set or when the nickname is empty, which is the anonymous
     * case in setupUserInfo.
     */
    void openUserPage() {
        QuestionBean questionBean = this.question;
        if (questionBean == null) {
            return;
        }
        if (!questionBean.getNickName().isEmpty()) {
            MyChiebukuroActivity_.intent(getContext()).nickname(this.question.getNickName()).start();
        }
    }

    /**
     * Re-running setQuestion is what applies the new mode, because bindQuestion both hides views
     * when collapsed and restores them when expanded. Calling this before any question is set only
     * stores the flag for the next setQuestion.
     */
    public void setCollapse(boolean collapsed) {
        this.collapsed = collapsed;
        QuestionBean questionBean = this.question;
        if (questionBean != null) {
            setQuestion(questionBean);
        }
    }

    public void setNiceEnabled(boolean enabled) {
        this.niceButton.setEnabled(enabled);
    }

    public void setOnClickAddSupplementListener(View.OnClickListener listener) {
        this.addSupplementListener = listener;
    }

    public void setOnClickDeleteQuestionListener(View.OnClickListener listener) {
        this.deleteQuestionListener = listener;
    }

    public void setOnClickDeleteSubCategoryListener(View.OnClickListener listener) {
        this.deleteSubCategoryListener = listener;
    }

    /**
     * Unlike the other listener setters, this attaches straight to the button, so the nice button
     * must already be bound when this is called.
     */
    public void setOnClickNiceListener(View.OnClickListener listener) {
        this.niceButton.setOnClickListener(listener);
    }

    public void setOnClickReportQuestionListener(View.OnClickListener listener) {
        this.reportQuestionListener = listener;
    }

    public void setProgressBarVisibility(int visibility) {
        this.progressBar.setVisibility(visibility);
    }

    /**
     * The order matters: bindQuestion runs last so its collapsed branch can hide the supplement
     * and image that setupQuestionContent has just made visible. The bean's nickname, image URL
     * and category must be non-null, since they are dereferenced without checks.
     */
    public void setQuestion(QuestionBean question) {
        this.question = question;
        setupUserInfo(question);
        setupQuestionContent(question);
        bindQuestion(question, this.collapsed);
    }

    /**
     * Fills the text areas and the optional image. Both texts are linkified with the app's URL
     * pattern and an empty scheme prefix, so matches are linked as written.
     */
    protected void setupQuestionContent(QuestionBean question) {
        this.questionText.setText(question.getContent());
        Linkify.addLinks(this.questionText, UrlPatterns.urlPattern, "");
        String supplementContent = question.getSupplementContent();
        // A null supplement means none was added. An empty string still shows the label and an
        // empty text.
        if (supplementContent == null) {
            this.supplementLabel.setVisibility(GONE);
            this.supplementText.setVisibility(GONE);
        } else {
            this.supplementLabel.setVisibility(VISIBLE);
            this.supplementText.setVisibility(VISIBLE);
            this.supplementText.setText(supplementContent);
            Linkify.addLinks(this.supplementText, UrlPatterns.urlPattern, "");
        }
        String imageURL = question.getImageURL();
        // An empty URL hides both the image and its spinner and returns before any click handler
        // is set.
        if (imageURL.isEmpty()) {
            this.questionImage.setVisibility(GONE);
            this.imageProgressBar.setVisibility(GONE);
            return;
        }
        // The spinner is shown before loading starts; HideProgressListener is handed this spinner
        // so it can be hidden once the load ends.
        this.imageProgressBar.setVisibility(VISIBLE);
        loadImage(imageURL, new HideProgressListener(this.imageProgressBar), this.questionImage);
        this.questionImage.setVisibility(VISIBLE);
        this.questionImage.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            try {
                intent.setDataAndType(Uri.parse(imageURL), "image/*");
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DebugLog.logThrowable(e);
            }
        });
    }

    /**
     * An empty nickname marks an anonymous poster: the placeholder icon, the anonymous name string
     * and black text are used, and the status line is hidden. Otherwise the user image loads
     * without a progress listener, and the poster's display name is shown in the link colour.
     */
    protected void setupUserInfo(QuestionBean bean) {
        String nickName = bean.getNickName();
        if (nickName.isEmpty()) {
            this.userIcon.setImageResource(R.drawable.img_user_anonymous);
        } else {
            loadImage(bean.getUserImageURL(), null, this.userIcon);
        }
        this.userName.setText(nickName.isEmpty() ? getResources().getString(R.string.question_anonymous_name) : bean.getChieName());
        this.userName.setTextColor(ContextCompat.getColor(getContext(), nickName.isEmpty() ? R.color.text_black : R.color.user_name_link));
        // The mapper returns 0 when the status has no message, so the line shows only for a named
        // user whose status maps to a resource.
        int statusMessage = ErrorMessageMapper.getErrorMessageRes(bean.getUserStatus());
        if (statusMessage == 0 || nickName.isEmpty()) {
            this.userStatusText.setVisibility(GONE);
            return;
        }
        this.userStatusText.setVisibility(VISIBLE);
        this.userStatusText.setText(statusMessage);
    }

    /**
     * Forwards the tap to the owner's delete listener; if none has been set, the tap is ignored.
     */
    void onClickDelete(View v) {
        View.OnClickListener onClickListener = this.deleteQuestionListener;
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    void onClickReport(View v) {
        QuestionBean questionBean = this.question;
        // Reporting applies only to other users' questions, which matches bindQuestion showing
        // this icon only when isMyQuestion is false.
        if (questionBean != null && !questionBean.isMyQuestion() && this.reportQuestionListener != null) {
            this.reportQuestionListener.onClick(v);
        }
    }

    void openCategorySearch() {
        QuestionBean questionBean = this.question;
        if (questionBean != null && questionBean.getCategory() != null) {
            // Opens search results filtered by the main category and tags the origin as
            // "question_category"; openSubCategorySearch below does the same for the sub category.
            SearchResultActivity_.intent(getContext()).category(this.question.getCategory()).from("question_category").start();
        }
    }

    void openSubCategorySearch() {
        QuestionBean questionBean = this.question;
        if (questionBean != null && questionBean.getSubCategory() != null) {
            SearchResultActivity_.intent(getContext()).category(this.question.getSubCategory()).from("question_category").start();
        }
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUserState();
    }

    /**
     * Shared by all three constructors so every instance gets its preference store regardless of
     * how it is built.
     */
    private void initUserState() {
        this.userStateStore = Factories.createActionLogger(getContext());
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUserState();
    }

    /**
     * Sets every state-dependent view for the current question, then applies the collapsed or
     * expanded layout. The 0 and 8 literals below are the platform's VISIBLE and GONE values.
     */
    protected void bindQuestion(QuestionBean question, boolean collapse) {
        this.categoryText.setText(question.getCategory().getCategory());
        // A sub category with the same id as the main category is treated as no sub category;
        // showCategoryDialog uses the same test to choose its options.
        if (question.getSubCategory() == null || question.getCategory().getDid() == question.getSubCategory().getDid()) {
            this.subCategoryText.setVisibility(GONE);
        } else {
            this.subCategoryText.setVisibility(VISIBLE);
            this.subCategoryText.setText(question.getSubCategory().getCategory());
        }
        this.dateText.setText(DateUtils.formatRelativeTime(getContext(), question.getQuePostDate()));
        this.answerCountText.setText(getResources().getString(R.string.question_view_count, question.getViewCount()));
        // The count label appears only for a positive coin value. For example, 5 shows "5", while
        // 0 hides the label.
        if (question.getCoin() > 0) {
            this.niceCountText.setVisibility(VISIBLE);
            this.niceCountText.setText(String.valueOf(question.getCoin()));
        } else {
            this.niceCountText.setVisibility(GONE);
        }
        // The two icons are mutually exclusive: own questions show collapseIcon and others'
        // questions show expandIcon.
        this.collapseIcon.setVisibility(question.isMyQuestion() ? 0 : 8);
        this.expandIcon.setVisibility(question.isMyQuestion() ? 8 : 0);
        // The add-supplement button shows only when all three conditions hold: the question is the
        // user's own, its status counts as open or active, and it has no supplement yet.
        this.addSupplementButton.setVisibility((!question.isMyQuestion() || !OpenStatusCheck.isOpenOrActive(question.getQueStatus()).booleanValue() || question.getSupplementContent() != null) ? 8 : 0);
        // Same rule as above without the supplement condition, so the button stays available after
        // a supplement is added.
        this.deleteButton.setVisibility((!question.isMyQuestion() || !OpenStatusCheck.isOpenOrActive(question.getQueStatus()).booleanValue()) ? 8 : 0);
        this.niceButton.setBackgroundResource(question.isMyQuestion() ? R.drawable.button_background_disabled : R.drawable.nice_button_background);
        this.niceButton.setTextColor(ContextCompat.getColor(getContext(), question.isMyQuestion() ? R.color.button_disabled_text : R.color.text_black));
        // The button is enabled only for someone else's question that the user has not marked nice
        // yet. Own questions also get the disabled background and text colour set just above.
        this.niceButton.setEnabled(!question.isMyQuestion() && !question.isNice());
        // Show the nice button tooltip once, until it has been dismissed
        if (!collapse && !question.isMyQuestion() && !this.userStateStore.isNiceQuestionPopupShown().get()) {
            // The lambda runs when the popup is dismissed and stores the shown flag, so later
            // binds skip the popup.
            this.popupView.showFor(this.niceButton, this.tooltipAnchor, () -> userStateStore.isNiceQuestionPopupShown().put(true));
        }
        // When already marked nice, the done icon and done string are used. Otherwise the string
        // depends on the count: 0 uses the zero string, and 3 uses the count string formatted with
        // 3.
        if (question.isNice()) {
            this.niceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nice_question_done, 0, 0, 0);
            this.niceButton.setText(HtmlUtils.fromHtml(getResources().getString(R.string.question_nice_done, question.getNiceCount())));
        } else {
            this.niceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nice_question, 0, 0, 0);
            this.niceButton.setText(HtmlUtils.fromHtml(getResources().getString(question.getNiceCount() > 0 ? R.string.question_nice_count : R.string.question_nice_zero, question.getNiceCount())));
        }
        // Collapsed mode limits the text to three ellipsized, non-selectable lines and hides every
        // other section except the tappable collapsed container.
        if (collapse) {
            this.questionText.setEllipsize(TextUtils.TruncateAt.END);
            this.questionText.setMaxLines(3);
            this.questionText.setTextIsSelectable(false);
            this.supplementLabel.setVisibility(GONE);
            this.supplementText.setVisibility(GONE);
            this.questionImage.setVisibility(GONE);
            this.addSupplementButton.setVisibility(GONE);
            this.deleteButton.setVisibility(GONE);
            this.niceButton.setVisibility(GONE);
            this.categoryText.setVisibility(GONE);
            this.subCategoryText.setVisibility(GONE);
            this.footer.setVisibility(GONE);
            this.collapsedContainer.setVisibility(VISIBLE);
            // Returning here skips the expanded settings below, so the hidden views stay hidden
            // until setCollapse(false) runs the whole pass again.
            return;
        }
        // The expanded branch resets only the views it owns. The supplement, image, sub category
        // and action buttons keep the visibility computed earlier in this setQuestion pass.
        this.questionText.setEllipsize(null);
        this.questionText.setMaxLines(Integer.MAX_VALUE);
        this.questionText.setTextIsSelectable(true);
        this.niceButton.setVisibility(VISIBLE);
        this.categoryText.setVisibility(VISIBLE);
        this.footer.setVisibility(VISIBLE);
        this.collapsedContainer.setVisibility(GONE);
    }

    void onClickAddSupplement(View v) {
        View.OnClickListener onClickListener = this.addSupplementListener;
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    /**
     * Builds a dialog of category options for the stored question. A question without a distinct
     * sub category gets two rows: change category and add sub category. A question with one gets
     * three rows: change category, change sub category and remove sub category. Nothing happens
     * before a question is set.
     */
    void showCategoryDialog() {
        if (this.question != null) {
            LinearLayout container = Factories.createLinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            // The same equal-id rule as in bindQuestion decides which option set is offered.
            if (this.question.getSubCategory() == null || this.question.getCategory().getDid() == this.question.getSubCategory().getDid()) {
                ChangeCategoryItemView categoryView = ChangeCategoryItemView_.create(getContext());
                categoryView.setTitle(R.string.change_category_category);
                categoryView.setCategory(this.question.getCategory());
                container.addView(categoryView);
                ChangeCategoryItemView deleteCategoryView = ChangeCategoryItemView_.create(getContext());
                deleteCategoryView.setTitle(R.string.question_add_sub_category);
                deleteCategoryView.setCategory(null);
                container.addView(deleteCategoryView);
                AlertDialog.Builder builder = Factories.createAlertBuilder(getContext());
                builder.setTitle(R.string.change_category_title);
                builder.setView(container);
                // The dialog is created before the click handlers are attached so each handler can
                // dismiss it after acting.
                AlertDialog dialog = builder.create();
                categoryView.setOnClickListener(v -> {
                    SelectCategoryActivity_.intent(getContext()).qid(question.getQid()).start();
                    dialog.dismiss();
                });
                // The add-sub-category row opens category selection in sub-category mode for this
                // question id.
                deleteCategoryView.setOnClickListener(v -> {
                    SelectCategoryActivity_.intent(getContext()).qid(question.getQid()).subCategory(true).start();
                    dialog.dismiss();
                });
                dialog.show();
                return;
            }
            // The question has a separate sub category: it can be changed or removed as well
            ChangeCategoryItemView categoryView = ChangeCategoryItemView_.create(getContext());
            categoryView.setTitle(R.string.change_category_category);
            categoryView.setCategory(this.question.getCategory());
            container.addView(categoryView);
            ChangeCategoryItemView deleteCategoryView = ChangeCategoryItemView_.create(getContext());
            deleteCategoryView.setTitle(R.string.change_category_sub_category);
            deleteCategoryView.setCategory(this.question.getSubCategory());
            container.addView(deleteCategoryView);
            ChangeCategoryItemView deleteSubCategoryView = ChangeCategoryItemView_.create(getContext());
            deleteSubCategoryView.setTitle(R.string.change_category_remove_sub);
            deleteSubCategoryView.setCategory(null);
            container.addView(deleteSubCategoryView);
            AlertDialog.Builder builder = Factories.createAlertBuilder(getContext());
            builder.setTitle(R.string.change_category_title);
            builder.setView(container);
            AlertDialog dialog = builder.create();
            categoryView.setOnClickListener(v -> {
                SelectCategoryActivity_.intent(getContext()).qid(question.getQid()).start();
                dialog.dismiss();
            });
            deleteCategoryView.setOnClickListener(v -> {
                SelectCategoryActivity_.intent(getContext()).qid(question.getQid()).subCategory(true).start();
                dialog.dismiss();
            });
            // The removal itself is left to the owner's listener; the dialog closes either way,
            // even when no listener is set.
            deleteSubCategoryView.setOnClickListener(v -> {
                View.OnClickListener onClickListener = deleteSubCategoryListener;
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dialog.dismiss();
            });
            dialog.show();
        }
    }
}
