/*
 * Fills a GradeUpView from its layout once inflation finishes. There is no create factory, so
 * contents appear only when onFinishInflate runs, which the framework does after inflating the
 * view from XML. A view built with a constructor alone keeps its icon and grade fields null. Each
 * constructor first registers the view with its own notifier, which onFinishInflate fires after
 * inflating so onViewChanged can look up the two fields.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GradeUpView_
    extends GradeUpView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a repeated onFinishInflate from adding a second copy of the layout.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public GradeUpView_(Context context) {
        super(context);
        initAnnotations();
    }

    public GradeUpView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnnotations();
    }

    public GradeUpView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnnotations();
    }

    /**
     * Makes this view's notifier current only while registering, then restores the previous one.
     */
    private void initAnnotations() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_grade_up, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconView = (ImageView) hasViews.internalFindViewById(R.id.gradeup_icon);
        gradeText = (TextView) hasViews.internalFindViewById(R.id.gradeup_grade);
    }

}
