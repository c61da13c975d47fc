package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the layout and binds the child views by id. Code should build instances with create().
 */
public final class RecommendQuestionItemView_ extends RecommendQuestionItemView
        implements HasViews, OnViewChangedListener {

    private boolean initialized_ = false;

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

    public RecommendQuestionItemView_(Context context) {
        super(context);
        initInjections();
    }

    public static RecommendQuestionItemView create(Context context) {
        RecommendQuestionItemView_ instance = new RecommendQuestionItemView_(context);
        // Constructing the view in code never triggers onFinishInflate, so create calls it to
        // inflate the layout and bind the fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes later calls skip inflation, so the layout is not added twice.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558612, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void initInjections() {
        OnViewChangedNotifier previousInjector_ = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Each id must exist in the inflated layout. A missing id leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        container = hasViews.internalFindViewById(2131362631);
        titleView = hasViews.internalFindViewById(2131362629);
        subtitleView = hasViews.internalFindViewById(2131362630);
        bottomText = hasViews.internalFindViewById(2131362627);
        thumbnail = hasViews.internalFindViewById(2131362628);
        statusLayout = hasViews.internalFindViewById(2131362633);
        answerStatus = hasViews.internalFindViewById(2131362632);
        answerCount = hasViews.internalFindViewById(2131362626);
    }
}
