/*
 * Concrete subclass that builds and binds the related-question row. The constructor registers this
 * view on its own notifier. onFinishInflate inflates view_related_question_row once and fires the
 * notifier, which fills the parent's fields through onViewChanged. create is the entry point for
 * views made in code.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class RelatedQuestionRowView_ extends RelatedQuestionRowView
        implements HasViews, OnViewChangedListener {

    private boolean initialized_ = false;

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

    public RelatedQuestionRowView_(Context context) {
        super(context);
        initInjections();
    }

    public static RelatedQuestionRowView create(Context context) {
        RelatedQuestionRowView_ instance = new RelatedQuestionRowView_(context);
        // Code-created views get no inflater callback, so onFinishInflate is called here so the
        // children exist before bind is called.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the row layout twice if onFinishInflate runs again.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), R.layout.view_related_question_row, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void initInjections() {
        OnViewChangedNotifier previousInjector_ = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, and bind would then throw on first use.
        container = hasViews.internalFindViewById(R.id.view_related_question_row_container);
        titleView = hasViews.internalFindViewById(R.id.view_related_question_row_title);
        statusView = hasViews.internalFindViewById(R.id.view_related_question_row_status);
        timeView = hasViews.internalFindViewById(R.id.view_related_question_row_time);
        answerCount = hasViews.internalFindViewById(R.id.view_related_question_row_answer_count);
        placeholderLayout = hasViews.internalFindViewById(R.id.view_related_question_row_placeholder);
    }
}
