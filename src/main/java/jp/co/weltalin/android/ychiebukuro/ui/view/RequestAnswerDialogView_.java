/*
 * Builds a RequestAnswerDialogView in code and fills its view fields through the
 * AndroidAnnotations view-change mechanism. The constructor registers the instance as a listener
 * on its own notifier; build then calls onFinishInflate, which inflates view_request_answer_dialog
 * into this frame and notifies, so onViewChanged looks up each child by id and stores it in the
 * parent's fields. The parent's setup methods are usable only after build returns.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class RequestAnswerDialogView_
    extends RequestAnswerDialogView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again after
     * build.
     */
    private boolean initialized_ = false;
    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

    public RequestAnswerDialogView_(Context context) {
        super(context);
        init_();
    }

    public static RequestAnswerDialogView build(Context context) {
        RequestAnswerDialogView_ instance = new RequestAnswerDialogView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), R.layout.view_request_answer_dialog, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs injector_ as the current notifier just long enough to register this view with
        // it, then restores the previous notifier so other views being set up are not affected.
        OnViewChangedNotifier previousInjector_ = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        coinLayout = ((TextView) hasViews.internalFindViewById(R.id.current_coin));
        pointLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.point_layout));
        amountSpinner = ((Spinner) hasViews.internalFindViewById(R.id.amountSpinner));
        pointNoteLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.point_note_layout));
        unitSpinner = ((Spinner) hasViews.internalFindViewById(R.id.unitSpinner));
        radioDefault = ((RadioButton) hasViews.internalFindViewById(R.id.radio_default));
        radioSecond = ((RadioButton) hasViews.internalFindViewById(R.id.radio_second));
        radioFirst = ((RadioButton) hasViews.internalFindViewById(R.id.radio_first));
    }

}
