package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

/**
 * Has only the XML constructor and no create(). Layout inflation calls onFinishInflate, which
 * inflates the children and binds them.
 */
public final class RelatedQuestionView_ extends RelatedQuestionView
        implements a_2, b_2 {

    private boolean initialized_ = false;

    private final c_2 injector_ = new c_2();

    public RelatedQuestionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjections();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void initInjections() {
        c_2 previousInjector_ = c_2.a(injector_);
        c_2.a((b_2) this);
        c_2.a(previousInjector_);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes later calls skip inflation, so the layout is not added twice.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558613, this);
            injector_.a((a_2) this);
        }
        super.onFinishInflate();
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
        titleView = hasViews.a(2131362641);
        recyclerView = hasViews.a(2131362634);
    }
}
