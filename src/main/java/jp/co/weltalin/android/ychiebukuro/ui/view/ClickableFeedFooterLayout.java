package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Inflates feed_footer_container and forwards clicks on its container view to the item listener.
 */
public final class ClickableFeedFooterLayout extends ClickableFrameLayout
        implements a_2, b_2 {

    private boolean initialized = false;
    private final c_2 helper = new c_2();

    public ClickableFeedFooterLayout(Context context) {
        super(context);
        init_();
    }

    /**
     * Created in code, so build calls onFinishInflate to inflate the layout and attach the click
     * handler.
     */
    public static ClickableFrameLayout build(Context context) {
        ClickableFeedFooterLayout instance = new ClickableFeedFooterLayout(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        c_2 previousHelper = c_2.a(helper);
        c_2.a((b_2) this);
        c_2.a(previousHelper);
    }

    @Override
    public void onFinishInflate() {
        // The initialized flag keeps the layout from being inflated, and the handler from being
        // attached, more than once.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.feed_footer_container, this);
            helper.a((a_2) this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    @Override
    public void a(a_2 hasViews) {
        // If the layout has no R.id.container, no handler is attached and footer clicks do
        // nothing.
        View containerButton = hasViews.a(R.id.container);
        if (containerButton != null) {
            containerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick();
                }
            });
        }
    }


}
