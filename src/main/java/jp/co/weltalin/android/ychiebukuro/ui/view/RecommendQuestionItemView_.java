package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

/**
 * Inflates the layout and binds the child views by id. Code should build instances with create().
 */
public final class RecommendQuestionItemView_ extends RecommendQuestionItemView
        implements a_2, b_2 {

    private boolean initialized_ = false;

    private final c_2 injector_ = new c_2();

    public RecommendQuestionItemView_(Context context) {
        super(context);
        initInjections();
    }

    public static RecommendQuestionItemView create(Context context) {
        RecommendQuestionItemView_ instance = new RecommendQuestionItemView_(context);
        // Constructing the view in code never triggers onFinishInflate, so create calls it to
        // inflate the layout and bind the fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes later calls skip inflation, so the layout is not added twice.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558612, this);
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
        container = hasViews.a(2131362631);
        titleView = hasViews.a(2131362629);
        subtitleView = hasViews.a(2131362630);
        bottomText = hasViews.a(2131362627);
        thumbnail = hasViews.a(2131362628);
        statusLayout = hasViews.a(2131362633);
        answerStatus = hasViews.a(2131362632);
        answerCount = hasViews.a(2131362626);
    }
}
