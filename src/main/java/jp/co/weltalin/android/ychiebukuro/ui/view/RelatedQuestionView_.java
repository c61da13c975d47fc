/*
 * Subclass used when this view is declared in an XML layout. It has only the attribute-set
 * constructor and no create method. The layout inflater calls onFinishInflate after parsing the
 * enclosing XML. That call inflates view_related_question into this frame once and triggers
 * onViewChanged, which fills titleView and recyclerView.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class RelatedQuestionView_ extends RelatedQuestionView
        implements HasViews, OnViewChangedListener {

    private boolean initialized_ = false;

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

    public RelatedQuestionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjections();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void initInjections() {
        OnViewChangedNotifier previousInjector_ = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override
    public void onFinishInflate() {
        // Prevents a second inflation of the inner layout if onFinishInflate runs again.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), R.layout.view_related_question, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setData uses both fields, so both ids must be present in the inflated layout.
        titleView = hasViews.internalFindViewById(R.id.view_related_question_title);
        recyclerView = hasViews.internalFindViewById(R.id.view_related_question_list);
    }
}
