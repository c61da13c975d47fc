/*
 * Concrete TextCountView that inflates R.layout.view_text_count into itself and binds the count
 * and max labels by id through the AndroidAnnotations view-changed notifier. Each of the three
 * constructors calls init_ to register the instance as a listener. onFinishInflate inflates the
 * layout once and notifies, which runs onViewChanged, so watchLength and setMax work only after
 * that.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TextCountView_
    extends TextCountView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TextCountView_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The guard limits inflation and binding to the first call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_text_count, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * This instance's notifier is current only during registration, and the previous notifier is
     * then put back.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public TextCountView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * countView is bound to R.id.lengthCount and maxView to R.id.textMax.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        countView = ((TextView) hasViews.internalFindViewById(R.id.lengthCount));
        maxView = ((TextView) hasViews.internalFindViewById(R.id.textMax));
    }

    public TextCountView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }
}
