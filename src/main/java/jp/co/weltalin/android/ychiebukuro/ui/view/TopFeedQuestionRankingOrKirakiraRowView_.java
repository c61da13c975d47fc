package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Inflates fragment_top_feed_question_ranking_or_kirakira_row_item and assigns the parent's view
 * fields. Create instances through build so the layout exists before bind.
 */
public final class TopFeedQuestionRankingOrKirakiraRowView_
    extends TopFeedQuestionRankingOrKirakiraRowView
    implements a_2, b_2
{

    private boolean initialized = false;
    private final c_2 helper = new c_2();

    public TopFeedQuestionRankingOrKirakiraRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The view is created in code rather than from XML, so the framework never calls
     * onFinishInflate. build calls it itself.
     */
    public static TopFeedQuestionRankingOrKirakiraRowView build(Context context) {
        TopFeedQuestionRankingOrKirakiraRowView_ instance = new TopFeedQuestionRankingOrKirakiraRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The initialized flag makes a repeated onFinishInflate skip inflation, so the layout is
        // never added twice.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.fragment_top_feed_question_ranking_or_kirakira_row_item, this);
            helper.a((a_2) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        c_2 previousHelper = c_2.a(helper);
        c_2.a((b_2) this);
        c_2.a(previousHelper);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    /**
     * Each id must exist with the cast type. A missing id leaves the field null, and bind would
     * then throw.
     */
    @Override
    public void a(a_2 hasViews) {
        rootLayout = ((RelativeLayout) hasViews.a(R.id.frameQuestionRoot));
        rankIcon = ((ImageView) hasViews.a(R.id.img_rank_icon));
        titleText = ((TextView) hasViews.a(R.id.text_question_title));
        labelText = ((TextView) hasViews.a(R.id.text_question_is_open));
        thumbnailImage = ((ImageView) hasViews.a(R.id.img_question));
        countText = ((TextView) hasViews.a(R.id.text_answer_count));
    }

}
