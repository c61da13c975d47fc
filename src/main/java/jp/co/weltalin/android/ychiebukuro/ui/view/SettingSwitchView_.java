/*
 * Lets SettingSwitchView be created from XML or code and binds its label and switch. Each
 * constructor runs init_ after the parent constructor has read the label. When inflation finishes,
 * onFinishInflate inflates view_setting_switch into the frame once and notifies, so onViewChanged
 * finds both children and then applies the label. There is no build method here, so code that
 * constructs this view directly must call onFinishInflate before using it.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class SettingSwitchView_
    extends SettingSwitchView
    implements HasViews, OnViewChangedListener
{

    private boolean initialized_ = false;
    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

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
        OnViewChangedNotifier previousInjector_ = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the child layout a second time if onFinishInflate is called
        // more than once.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), R.layout.view_setting_switch, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        labelText = ((TextView) hasViews.internalFindViewById(R.id.label_text));
        switchView = ((SwitchCompat) hasViews.internalFindViewById(R.id.switch_view));
        // applyLabel must follow the lookups because it writes into labelText.
        applyLabel();
    }

}
