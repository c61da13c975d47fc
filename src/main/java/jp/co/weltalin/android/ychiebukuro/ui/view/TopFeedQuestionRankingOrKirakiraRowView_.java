/*
 * Inflates fragment_top_feed_question_ranking_or_kirakira_row_item into a
 * TopFeedQuestionRankingOrKirakiraRowView and assigns the six view fields that bind uses. The
 * constructor registers this object on its private notifier. build calls onFinishInflate, which
 * inflates once and fires the notifier, and onViewChanged then resolves each field by id. bind
 * needs that sequence to have run first.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TopFeedQuestionRankingOrKirakiraRowView_
    extends TopFeedQuestionRankingOrKirakiraRowView
    implements HasViews, OnViewChangedListener
{

    private boolean initialized = false;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    public TopFeedQuestionRankingOrKirakiraRowView_(Context context) {
        super(context);
        init_();
    }

    public static TopFeedQuestionRankingOrKirakiraRowView build(Context context) {
        TopFeedQuestionRankingOrKirakiraRowView_ instance = new TopFeedQuestionRankingOrKirakiraRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a later framework call to onFinishInflate from inflating the layout a
        // second time.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.fragment_top_feed_question_ranking_or_kirakira_row_item, this);
            helper.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps helper in as the current static notifier so registerOnViewChangedListener attaches
        // to it, then restores the previous notifier.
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
        // Each cast expects the id to resolve to this widget type in the layout.
        rootLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.frameQuestionRoot));
        rankIcon = ((ImageView) hasViews.internalFindViewById(R.id.img_rank_icon));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.text_question_title));
        labelText = ((TextView) hasViews.internalFindViewById(R.id.text_question_is_open));
        thumbnailImage = ((ImageView) hasViews.internalFindViewById(R.id.img_question));
        countText = ((TextView) hasViews.internalFindViewById(R.id.text_answer_count));
    }

}
