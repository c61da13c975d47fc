/*
 * Builds the feed footer by inflating feed_footer_container into a ClickableFrameLayout and
 * turning a click on its container view into the item-click callback. The constructor registers
 * this object with its own notifier. build then calls onFinishInflate, which inflates the layout
 * once and fires that notifier. That makes onViewChanged find the container and attach the click
 * handler.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class ClickableFeedFooterLayout extends ClickableFrameLayout
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a later call from the framework does not inflate
     * the layout a second time.
     */
    private boolean initialized = false;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    public ClickableFeedFooterLayout(Context context) {
        super(context);
        init_();
    }

    public static ClickableFrameLayout build(Context context) {
        ClickableFeedFooterLayout instance = new ClickableFeedFooterLayout(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // replaceNotifier makes helper the current static notifier so the registration below lands
        // on it; the previous notifier is then put back.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.feed_footer_container, this);
            helper.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View containerButton = hasViews.internalFindViewById(R.id.container);
        // The click handler is attached only when the layout actually contains this id.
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
