/*
 * Shows a question text counter by inflating its counter layout into itself and then finding the
 * label that holds the count. Each constructor registers the instance with its own change
 * notifier. The first onFinishInflate call inflates the layout and fires that notifier, which runs
 * onViewChanged to assign counterView. Until then counterView stays null, so code in the parent
 * class must not touch it before inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class QuestionTextCountView_ extends QuestionTextCountView implements HasViews, OnViewChangedListener {
    /**
     * Keeps the layout from being added twice when onFinishInflate is called more than once.
     */
    private boolean inflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuestionTextCountView_(Context context) {
        super(context);
        init_();
    }

    public QuestionTextCountView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public QuestionTextCountView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated_) {
            this.inflated_ = true;
            inflate(getContext(), R.layout.view_question_text_count, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only for the registration, so the listener lands on
        // onViewChangedNotifier_; restoring the previous notifier leaves the shared current
        // notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.counterView = (TextView) hasViews.internalFindViewById(R.id.view_question_text_count_label);
    }
}
