/*
 * Subclass of NextGradeInfoView that inflates view_next_grade_info into itself and assigns the
 * three bars and three labels through the AndroidAnnotations notifier. Constructors register this
 * object on its own notifier through init_. The first onFinishInflate inflates the layout and
 * triggers onViewChanged, so setNextGradeInfoBean must not be called before that point or it will
 * dereference null fields.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class NextGradeInfoView_ extends NextGradeInfoView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();
    /**
     * Set on the first onFinishInflate so repeated calls do not inflate a second copy of the
     * layout.
     */
    private boolean initialized = false;

    public NextGradeInfoView_(Context context) {
        super(context);
        init_();
    }

    public NextGradeInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NextGradeInfoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.view_next_grade_info, this);
            injector_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call targets the current notifier, so injector_ is made current only
        // for that call and the previous notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Runs once, right after inflation; an id missing from the layout leaves its field null.
     */
    @Override public void onViewChanged(HasViews hasViews) {
        firstProgress = (ProgressBar) hasViews.internalFindViewById(R.id.first_bar);
        secondProgress = (ProgressBar) hasViews.internalFindViewById(R.id.second_bar);
        thirdProgress = (ProgressBar) hasViews.internalFindViewById(R.id.third_bar);
        firstLabel = (TextView) hasViews.internalFindViewById(R.id.first_label);
        secondLabel = (TextView) hasViews.internalFindViewById(R.id.second_label);
        thirdLabel = (TextView) hasViews.internalFindViewById(R.id.third_label);
    }

}
