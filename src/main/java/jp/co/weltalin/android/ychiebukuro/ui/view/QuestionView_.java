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

/**
 * Inflates the question layout, assigns every view field of QuestionView and routes taps to its
 * methods.
 */
public final class QuestionView_ extends QuestionView implements HasViews, OnViewChangedListener {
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

    /**
     * Registers this view with its own notifier and restores the previous notifier afterwards.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The guard keeps the layout from being inflated twice if onFinishInflate runs more than
        // once.
        if (!this.inflated_) {
            this.inflated_ = true;
            inflate(getContext(), 2131558602, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * A lookup returns null when the layout has no such view. Fields take that null as is, and
     * listeners are attached only to views that exist.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.popupView = (PopupLayout) hasViews.internalFindViewById(2131362592);
        this.userIcon = (ImageView) hasViews.internalFindViewById(2131362609);
        this.userName = (TextView) hasViews.internalFindViewById(2131362611);
        this.userStatusText = (TextView) hasViews.internalFindViewById(2131362569);
        this.progressBar = (ProgressBar) hasViews.internalFindViewById(2131362594);
        this.questionText = (TextView) hasViews.internalFindViewById(2131362595);
        this.supplementLabel = (TextView) hasViews.internalFindViewById(2131362598);
        this.supplementText = (TextView) hasViews.internalFindViewById(2131362597);
        this.questionImage = (ImageView) hasViews.internalFindViewById(2131362596);
        this.addSupplementButton = (Button) hasViews.internalFindViewById(2131362566);
        this.deleteButton = (Button) hasViews.internalFindViewById(2131362570);
        this.niceButton = (Button) hasViews.internalFindViewById(2131362590);
        this.categoryText = (TextView) hasViews.internalFindViewById(2131362567);
        this.subCategoryText = (TextView) hasViews.internalFindViewById(2131362568);
        this.footer = (RelativeLayout) hasViews.internalFindViewById(2131362574);
        this.dateText = (TextView) hasViews.internalFindViewById(2131362593);
        this.answerCountText = (TextView) hasViews.internalFindViewById(2131362612);
        this.niceCountText = (TextView) hasViews.internalFindViewById(2131362571);
        this.collapseIcon = (ImageView) hasViews.internalFindViewById(2131362572);
        this.expandIcon = (ImageView) hasViews.internalFindViewById(2131362599);
        this.collapsedContainer = (LinearLayout) hasViews.internalFindViewById(2131362607);
        this.tooltipAnchor = (TextView) hasViews.internalFindViewById(2131362591);
        this.imageProgressBar = (ProgressBar) hasViews.internalFindViewById(2131362573);
        this.bottomContainer = (LinearLayout) hasViews.internalFindViewById(2131362565);
        // This view is not stored in a field. It only serves as the tap target for the user page.
        View view = hasViews.internalFindViewById(2131362610);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.openUserPage();
                }
            });
        }
        // bindQuestion shows collapseIcon only on the user's own questions and expandIcon only on
        // others, so a tap reaches onClickDelete or onClickReport accordingly.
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
        // bindQuestion shows this container only in collapsed mode, and tapping it expands the
        // question.
        LinearLayout collapsedContainer = this.collapsedContainer;
        if (collapsedContainer != null) {
            collapsedContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionView_.this.expandQuestion();
                }
            });
        }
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
