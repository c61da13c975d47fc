/*
 * Creates SelectCoinDialogView in code, loading its coin amounts and binding its views. The
 * constructor runs init_, which registers this view with its own notifier and reads the coins
 * integer array into coinAmounts. build then calls onFinishInflate, which inflates
 * view_select_coin_dialog once and triggers onViewChanged to assign amountGroup and coinText.
 * setupCoinOptions needs both, so it belongs after build.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class SelectCoinDialogView_
    extends SelectCoinDialogView
    implements HasViews, OnViewChangedListener
{

    private boolean initialized_ = false;
    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

    public SelectCoinDialogView_(Context context) {
        super(context);
        init_();
    }

    public static SelectCoinDialogView build(Context context) {
        SelectCoinDialogView_ instance = new SelectCoinDialogView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Set on first entry so the layout is inflated once even if onFinishInflate runs again.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), R.layout.view_select_coin_dialog, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousInjector_ = OnViewChangedNotifier.replaceNotifier(injector_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Amounts come from resources at construction, before any view exists, so they are already
        // set when the views are bound.
        coinAmounts = resources_.getIntArray(R.array.coins);
        OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        amountGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.amount_group));
        coinText = ((TextView) hasViews.internalFindViewById(R.id.coin_send_dialog_current_coin));
    }

}
