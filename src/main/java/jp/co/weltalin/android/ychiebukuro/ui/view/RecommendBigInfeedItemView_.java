/*
 * Builds the large in-feed ad view from code. create constructs an instance and runs
 * onFinishInflate itself, because no layout file does that for an instance built in code. The
 * first onFinishInflate inflates the ad item layout into the view and fires the instance's own
 * notifier. That notifier runs onViewChanged, which assigns the parent's view fields, so setAd and
 * the listener setters work only on instances that went through this path.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class RecommendBigInfeedItemView_ extends RecommendBigInfeedItemView implements HasViews, OnViewChangedListener {
    /**
     * Keeps the layout from being inflated again if onFinishInflate is called a second time.
     */
    private boolean inflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecommendBigInfeedItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * This is the way to obtain a usable instance from code. Using the constructor alone leaves
     * every view field null.
     */
    public static RecommendBigInfeedItemView create(Context context) {
        RecommendBigInfeedItemView_ instance_ = new RecommendBigInfeedItemView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated_) {
            this.inflated_ = true;
            inflate(getContext(), R.layout.view_recommend_big_infeed_item, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration is pointed at this instance's notifier by swapping it in briefly, then the
        // previously current notifier is restored.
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
        // These assignments must happen before setAd or setOnClickListener, which dereference
        // these fields directly.
        this.rootLayout = (LinearLayout) hasViews.internalFindViewById(R.id.view_recommend_big_root);
        this.titleText = (TextView) hasViews.internalFindViewById(R.id.view_recommend_big_title);
        this.subText = (TextView) hasViews.internalFindViewById(R.id.view_recommend_big_sub_text);
        this.bottomText = (TextView) hasViews.internalFindViewById(R.id.view_recommend_big_bottom_text);
        this.thumbnail = (ImageView) hasViews.internalFindViewById(R.id.view_recommend_big_thumbnail);
        this.labelLayout = (LinearLayout) hasViews.internalFindViewById(R.id.view_recommend_big_label_layout);
    }
}
