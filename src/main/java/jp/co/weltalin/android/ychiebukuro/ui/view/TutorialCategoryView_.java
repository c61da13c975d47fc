/*
 * Inflates fragment_tutorial_category_item into a TutorialCategoryView and assigns its title and
 * description fields. The constructor registers this object on a private notifier. build calls
 * onFinishInflate, which inflates once and fires the notifier, so onViewChanged looks both fields
 * up by id. This must happen before setTutorialContentsGridBean is used.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class TutorialCategoryView_
        extends TutorialCategoryView
        implements HasViews, OnViewChangedListener {

    private boolean initialized = false;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    public TutorialCategoryView_(Context context) {
        super(context);
        init_();
    }

    public static TutorialCategoryView build(Context context) {
        TutorialCategoryView_ instance = new TutorialCategoryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag blocks a second inflation when onFinishInflate runs again after build.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.fragment_tutorial_category_item, this);
            helper.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes helper the current static notifier so the registration lands on it, then puts the
        // previous notifier back.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        titleText = (TextView) hasViews.internalFindViewById(R.id.text_tutorial_category);
        descriptionText = (TextView) hasViews.internalFindViewById(R.id.text_tutorial_description);
    }

}
