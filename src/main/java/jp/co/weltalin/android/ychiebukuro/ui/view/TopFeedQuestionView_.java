package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Inflates fragment_top_feed_question_view and assigns the title, row container and see-more
 * fields that bindQuestion uses.
 */
public final class TopFeedQuestionView_
        extends TopFeedQuestionView
        implements a_2, b_2 {

    private boolean initialized = false;
    private final c_2 helper = new c_2();

    public TopFeedQuestionView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Created in code, so onFinishInflate is called here to inflate the layout.
     */
    public static TopFeedQuestionView build(Context context) {
        TopFeedQuestionView_ instance = new TopFeedQuestionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guard so the layout is inflated and the fields assigned only once.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.fragment_top_feed_question_view, this);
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

    @Override
    public void a(a_2 hasViews) {
        // These must be assigned before bindQuestion, which dereferences all three.
        titleText = ((TextView) hasViews.a(R.id.title_text));
        rowContainer = ((LinearLayout) hasViews.a(R.id.row_container));
        moreButton = ((TextView) hasViews.a(R.id.text_see_more));
    }

}
