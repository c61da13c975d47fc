/*
 * Concrete TopFeedQuestionMainRowView that inflates R.layout.view_top_feed_question_main_row into
 * itself and binds its nine child views through the AndroidAnnotations view-changed notifier.
 * create builds the row in code and calls onFinishInflate, which inflates the layout once and
 * notifies. That notification runs onViewChanged to set the fields, so bind and setOnClickListener
 * work only after create returns.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TopFeedQuestionMainRowView_
    extends TopFeedQuestionMainRowView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TopFeedQuestionMainRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * An instance built in code is never inflated by the framework, so create triggers
     * onFinishInflate itself. Without it, bind would hit null fields.
     */
    public static TopFeedQuestionMainRowView create(Context context) {
        TopFeedQuestionMainRowView_ instance = new TopFeedQuestionMainRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated and bound twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_top_feed_question_main_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier current just long enough to register, then restores the one
     * that was current before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Some fields bind to differently named ids: container to R.id.questionContainer, nicknameView
     * to R.id.nickname (which shows the category) and extraView to R.id.bestAnswer. Each cast
     * throws if the layout uses another view type at that id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((RelativeLayout) hasViews.internalFindViewById(R.id.questionContainer));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.questionTitle));
        statusView = ((TextView) hasViews.internalFindViewById(R.id.status));
        thumbnail = ((ImageView) hasViews.internalFindViewById(R.id.thumbnail));
        answerCountView = ((TextView) hasViews.internalFindViewById(R.id.answerCount));
        nicknameView = ((TextView) hasViews.internalFindViewById(R.id.nickname));
        extraContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.extraContainer));
        extraView = ((TextView) hasViews.internalFindViewById(R.id.bestAnswer));
        timeView = ((TextView) hasViews.internalFindViewById(R.id.time));
    }
}
