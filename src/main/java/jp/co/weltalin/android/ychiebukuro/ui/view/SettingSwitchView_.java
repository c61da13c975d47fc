package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Has the attribute constructors needed for inflation from XML, unlike the other views here, which
 * come from build.
 */
public final class SettingSwitchView_
    extends SettingSwitchView
    implements a_2, b_2
{

    private boolean initialized_ = false;
    private final c_2 injector_ = new c_2();

    public SettingSwitchView_(Context context) {
        super(context);
        init_();
    }

    public SettingSwitchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SettingSwitchView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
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
     * The inflater calls this after inflating this view from XML, and it then inflates its own
     * layout into itself. A view built with new in code gets no such call from the framework, so
     * its fields stay null until this is called.
     */
    @Override
    public void onFinishInflate() {
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558624, this);
            injector_.a((a_2) this);
        }
        super.onFinishInflate();
    }

    /**
     * applyLabel must follow the labelText assignment, since it writes into that field.
     */
    @Override
    public void a(a_2 hasViews) {
        labelText = ((TextView) hasViews.a(R.id.label_text));
        switchView = ((SwitchCompat) hasViews.a(R.id.switch_view));
        applyLabel();
    }

}
