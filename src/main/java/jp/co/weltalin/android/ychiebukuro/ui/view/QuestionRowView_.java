/*
 * Subclass of QuestionRowView that inflates item_question into itself and assigns its seven child
 * views through the AndroidAnnotations notifier. build is how one is created in code: it
 * constructs the view and calls onFinishInflate, because no inflater calls it for a view made with
 * new. bind or setOnClickListener would find null fields before that call.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class QuestionRowView_ extends QuestionRowView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();
    /**
     * Makes the inflation in onFinishInflate happen at most once per instance.
     */
    private boolean initialized = false;

    public static QuestionRowView build(Context context) {
        QuestionRowView_ instance = new QuestionRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public QuestionRowView_(Context context) {
        super(context);
        init_();
    }

    @Override public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.item_question, this);
            injector_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps injector_ in as the current notifier for the registration call only, then restores
        // the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override public void onViewChanged(HasViews hasViews) {
        // An id missing from item_question leaves the matching field null.
        container = (LinearLayout) hasViews.internalFindViewById(R.id.question_container);
        rankIcon = (ImageView) hasViews.internalFindViewById(R.id.rank);
        titleView = (TextView) hasViews.internalFindViewById(R.id.question_title);
        typeLabel = (TextView) hasViews.internalFindViewById(R.id.type);
        thumbnailView = (ImageView) hasViews.internalFindViewById(R.id.thumbnail);
        answerCountView = (TextView) hasViews.internalFindViewById(R.id.answer_count);
        dateView = (TextView) hasViews.internalFindViewById(R.id.question_date);
    }

}
