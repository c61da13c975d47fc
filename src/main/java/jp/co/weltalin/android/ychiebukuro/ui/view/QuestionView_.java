/*
 * Binds the question view to its layout. It inflates the question layout into itself, assigns
 * every child view field that the parent reads, and connects taps to the parent's handlers.
 * Construction registers the instance with its own notifier. The first onFinishInflate inflates
 * the layout and fires that notifier, which runs onViewChanged. Before that, all view fields are
 * null, and setQuestion or the listener setters would fail.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class QuestionView_ extends QuestionView implements HasViews, OnViewChangedListener {
    /**
     * Ensures the layout is inflated and the fields bound only on the first onFinishInflate call.
     */
    private boolean inflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuestionView_(Context context) {
        super(context);
        init_();
    }

    public QuestionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public QuestionView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    private void init_() {
        // Temporarily makes this instance's notifier current so the registration targets it. The
        // previous notifier is then put back for any surrounding code.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks ids up among this view's own children, which is where the inflated layout was
        // placed.
        return super.findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated_) {
            this.inflated_ = true;
            inflate(getContext(), R.layout.view_question, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup fills a field the parent class reads in setQuestion, bindQuestion or the
        // click handlers.
        this.popupView = (PopupLayout) hasViews.internalFindViewById(R.id.view_question_popup);
        this.userIcon = (ImageView) hasViews.internalFindViewById(R.id.view_question_user_icon);
        this.userName = (TextView) hasViews.internalFindViewById(R.id.view_question_user_name);
        this.userStatusText = (TextView) hasViews.internalFindViewById(R.id.view_question_user_status);
        this.progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.view_question_progress);
        this.questionText = (TextView) hasViews.internalFindViewById(R.id.view_question_text);
        this.supplementLabel = (TextView) hasViews.internalFindViewById(R.id.view_question_supplement_label);
        this.supplementText = (TextView) hasViews.internalFindViewById(R.id.view_question_supplement_text);
        this.questionImage = (ImageView) hasViews.internalFindViewById(R.id.view_question_image);
        this.addSupplementButton = (Button) hasViews.internalFindViewById(R.id.view_question_add_supplement_button);
        // This button is found by the change-category id, and its tap handler below opens the
        // category dialog.
        this.deleteButton = (Button) hasViews.internalFindViewById(R.id.view_question_change_category_button);
        this.niceButton = (Button) hasViews.internalFindViewById(R.id.view_question_nice_button);
        this.categoryText = (TextView) hasViews.internalFindViewById(R.id.view_question_category);
        this.subCategoryText = (TextView) hasViews.internalFindViewById(R.id.view_question_sub_category);
        this.footer = (RelativeLayout) hasViews.internalFindViewById(R.id.view_question_footer);
        this.dateText = (TextView) hasViews.internalFindViewById(R.id.view_question_date);
        this.answerCountText = (TextView) hasViews.internalFindViewById(R.id.view_question_view_count);
        this.niceCountText = (TextView) hasViews.internalFindViewById(R.id.view_question_coin_count);
        // collapseIcon uses the delete-icon id and expandIcon the report-icon id. Their taps go to
        // onClickDelete and onClickReport, which matches bindQuestion showing the first only for
        // own questions.
        this.collapseIcon = (ImageView) hasViews.internalFindViewById(R.id.view_question_delete_icon);
        this.expandIcon = (ImageView) hasViews.internalFindViewById(R.id.view_question_report_icon);
        this.collapsedContainer = (LinearLayout) hasViews.internalFindViewById(R.id.view_question_collapsed_container);
        this.tooltipAnchor = (TextView) hasViews.internalFindViewById(R.id.view_question_tooltip);
        this.imageProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.view_question_image_progress);
        this.bottomContainer = (LinearLayout) hasViews.internalFindViewById(R.id.view_question_bottom_container);
        // The user area is not kept in a field; it only receives the tap that opens the poster's
        // page.
        View view = hasViews.internalFindViewById(R.id.view_question_user_area);
        // Every handler is attached only if its view exists, so a layout without one of these ids
        // skips that handler.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.openUserPage();
                }
            });
        }
        ImageView collapseIcon = this.collapseIcon;
        if (collapseIcon != null) {
            collapseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.onClickDelete(view);
                }
            });
        }
        ImageView expandIcon = this.expandIcon;
        if (expandIcon != null) {
            expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.onClickReport(view);
                }
            });
        }
        Button addSupplementButton = this.addSupplementButton;
        if (addSupplementButton != null) {
            addSupplementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.onClickAddSupplement(view);
                }
            });
        }
        Button deleteButton = this.deleteButton;
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.showCategoryDialog();
                }
            });
        }
        // Tapping the collapsed container expands the question through expandQuestion.
        LinearLayout collapsedContainer = this.collapsedContainer;
        if (collapsedContainer != null) {
            collapsedContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.expandQuestion();
                }
            });
        }
        // Tapping the category label or the sub category label opens the matching category search.
        TextView categoryText = this.categoryText;
        if (categoryText != null) {
            categoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.openCategorySearch();
                }
            });
        }
        TextView subCategoryText = this.subCategoryText;
        if (subCategoryText != null) {
            subCategoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.openSubCategorySearch();
                }
            });
        }
    }
}
