package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Assigns the view fields of RequestAnswerDialogView from its own layout.
 */
public final class RequestAnswerDialogView_
    extends RequestAnswerDialogView
    implements a_2, b_2
{

    private boolean initialized_ = false;
    private final c_2 injector_ = new c_2();

    public RequestAnswerDialogView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view created in code, not by a layout inflater, never gets onFinishInflate from the
     * framework. It is called here so the layout and fields exist before the instance is returned.
     */
    public static RequestAnswerDialogView build(Context context) {
        RequestAnswerDialogView_ instance = new RequestAnswerDialogView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being added twice if onFinishInflate runs again.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558617, this);
            injector_.a((a_2) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        c_2 previousInjector_ = c_2.a(injector_);
        c_2.a((b_2) this);
        c_2.a(previousInjector_);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    /**
     * Each cast must match the view type in the layout. An id not found there leaves its field
     * null.
     */
    @Override
    public void a(a_2 hasViews) {
        coinLayout = ((TextView) hasViews.a(R.id.current_coin));
        pointLayout = ((RelativeLayout) hasViews.a(R.id.point_layout));
        amountSpinner = ((Spinner) hasViews.a(R.id.amountSpinner));
        pointNoteLayout = ((RelativeLayout) hasViews.a(R.id.point_note_layout));
        unitSpinner = ((Spinner) hasViews.a(R.id.unitSpinner));
        radioDefault = ((RadioButton) hasViews.a(R.id.radio_default));
        radioSecond = ((RadioButton) hasViews.a(R.id.radio_second));
        radioFirst = ((RadioButton) hasViews.a(R.id.radio_first));
    }

}
