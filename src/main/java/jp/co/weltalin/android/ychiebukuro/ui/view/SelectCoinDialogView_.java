package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Assigns SelectCoinDialogView's fields from its layout and loads the coin amounts.
 */
public final class SelectCoinDialogView_
    extends SelectCoinDialogView
    implements a_2, b_2
{

    private boolean initialized_ = false;
    private final c_2 injector_ = new c_2();

    public SelectCoinDialogView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view built in code never gets onFinishInflate from the framework, so it is called here.
     * The fields stay null until then.
     */
    public static SelectCoinDialogView build(Context context) {
        SelectCoinDialogView_ instance = new SelectCoinDialogView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558622, this);
            injector_.a((a_2) this);
        }
        super.onFinishInflate();
    }

    /**
     * coinAmounts is read from an int array resource in the constructor. It is therefore set
     * before build calls onFinishInflate and before setupCoinOptions iterates over it.
     */
    private void init_() {
        c_2 previousInjector_ = c_2.a(injector_);
        Resources resources_ = getContext().getResources();
        c_2.a((b_2) this);
        coinAmounts = resources_.getIntArray(2130903040);
        c_2.a(previousInjector_);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    @Override
    public void a(a_2 hasViews) {
        amountGroup = ((RadioGroup) hasViews.a(R.id.amount_group));
        coinText = ((TextView) hasViews.a(R.id.coin_send_dialog_current_coin));
    }

}
