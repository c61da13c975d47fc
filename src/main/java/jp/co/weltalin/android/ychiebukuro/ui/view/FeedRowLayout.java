package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;

import j.a.a.b.a_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Inflates feed_row_container. It implements only a_2 and assigns no view fields.
 */
public final class FeedRowLayout extends FeedFrameLayout
        implements a_2 {

    private boolean initialized = false;
    private final c_2 helper = new c_2();

    public FeedRowLayout(Context context) {
        super(context);
        init_();
    }

    /**
     * Created in code, so build calls onFinishInflate to inflate the layout.
     */
    public static FeedFrameLayout build(Context context) {
        FeedRowLayout instance = new FeedRowLayout(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The initialized flag keeps the layout from being inflated twice if onFinishInflate runs
        // again.
        if (!this.initialized) {
            this.initialized = true;
            inflate(getContext(), R.layout.feed_row_container, this);
            this.helper.a(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        c_2 previousHelper = c_2.a(this.helper);
        c_2.a(previousHelper);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }
}
