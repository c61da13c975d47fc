/*
 * Builds the recommended-category row from code. create constructs an instance and calls
 * onFinishInflate directly, because no layout file triggers it. The first onFinishInflate inflates
 * the row layout into the view and fires the instance's own notifier, whose onViewChanged assigns
 * the name, parent and radio fields. Until that has happened, setCategory and the Checkable
 * methods would hit null fields.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class RecommendCategoryListItemView_ extends RecommendCategoryListItemView implements HasViews, OnViewChangedListener {
    /**
     * Makes repeated onFinishInflate calls skip the inflation and binding.
     */
    private boolean inflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecommendCategoryListItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns an instance whose fields are already bound, which the plain constructor does not
     * provide.
     */
    public static RecommendCategoryListItemView create(Context context) {
        RecommendCategoryListItemView_ instance_ = new RecommendCategoryListItemView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated_) {
            this.inflated_ = true;
            inflate(getContext(), R.layout.view_recommend_category_list_item, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap makes this registration attach to the instance's own notifier, and the
        // old notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields are read by the parent class; the radio button carries the row's
        // checked state.
        this.nameText = (TextView) hasViews.internalFindViewById(R.id.view_recommend_category_name);
        this.parentText = (TextView) hasViews.internalFindViewById(R.id.view_recommend_category_parent);
        this.checkBox = (RadioButton) hasViews.internalFindViewById(R.id.view_recommend_category_radio);
    }
}
