package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

/**
 * Inflates the row layout and binds the child views by id. Code should build instances with
 * create().
 */
public final class RelatedQuestionRowView_ extends RelatedQuestionRowView
        implements a_2, b_2 {

    private boolean initialized_ = false;

    private final c_2 injector_ = new c_2();

    public RelatedQuestionRowView_(Context context) {
        super(context);
        initInjections();
    }

    public static RelatedQuestionRowView create(Context context) {
        RelatedQuestionRowView_ instance = new RelatedQuestionRowView_(context);
        // Constructing the view in code never triggers onFinishInflate, so create calls it to
        // inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes later calls skip inflation, so the layout is not added twice.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558614, this);
            injector_.a((a_2) this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void initInjections() {
        c_2 previousInjector_ = c_2.a(injector_);
        c_2.a((b_2) this);
        c_2.a(previousInjector_);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    /**
     * Each id must exist in the inflated layout. A missing id leaves its field null.
     */
    @Override
    public void a(a_2 hasViews) {
        container = hasViews.a(2131362635);
        titleView = hasViews.a(2131362637);
        statusView = hasViews.a(2131362639);
        timeView = hasViews.a(2131362640);
        answerCount = hasViews.a(2131362636);
        placeholderLayout = hasViews.a(2131362638);
    }
}
