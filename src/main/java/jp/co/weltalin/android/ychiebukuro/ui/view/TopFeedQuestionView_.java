/*
 * Inflates fragment_top_feed_question_view into a TopFeedQuestionView and assigns its title, row
 * container and see-more fields. The constructor registers this object on a private notifier.
 * build calls onFinishInflate, which inflates once and fires the notifier, so onViewChanged looks
 * the fields up by id. bindQuestion reads these fields, so this sequence must run first.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TopFeedQuestionView_
        extends TopFeedQuestionView
        implements HasViews, OnViewChangedListener {

    private boolean initialized = false;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    public TopFeedQuestionView_(Context context) {
        super(context);
        init_();
    }

    public static TopFeedQuestionView build(Context context) {
        TopFeedQuestionView_ instance = new TopFeedQuestionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Prevents a second inflation if onFinishInflate is called again after build.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.fragment_top_feed_question_view, this);
            helper.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes helper the current static notifier for a moment so the registration attaches to
        // it, then restores the previous notifier.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        rowContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.row_container));
        moreButton = ((TextView) hasViews.internalFindViewById(R.id.text_see_more));
    }

}
