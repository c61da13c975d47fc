package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Assigns SearchHistoryRowView's fields from its layout. Instances come from build.
 */
public final class SearchHistoryRowView_
    extends SearchHistoryRowView
    implements a_2, b_2
{

    private boolean initialized_ = false;
    private final c_2 injector_ = new c_2();

    public SearchHistoryRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view built in code never gets onFinishInflate from the framework, so it is called here.
     * Without it every field stays null.
     */
    public static SearchHistoryRowView build(Context context) {
        SearchHistoryRowView_ instance = new SearchHistoryRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guarded so the layout is inflated into this view at most once.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558619, this);
            injector_.a((a_2) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        c_2 previousInjector_ = c_2.a(injector_);
        c_2.a((b_2) this);
        c_2.a(previousInjector_);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    /**
     * Casts must match the layout's view types. An id missing from the layout leaves its field
     * null.
     */
    @Override
    public void a(a_2 hasViews) {
        iconView = ((ImageView) hasViews.a(R.id.iconView));
        titleText = ((TextView) hasViews.a(R.id.titleText));
        subtitleText = ((TextView) hasViews.a(R.id.subtitleText));
        actionIcon = ((ImageView) hasViews.a(R.id.actionIcon));
        suggestRow = ((RelativeLayout) hasViews.a(R.id.suggestRow));
        separatorRow = ((RelativeLayout) hasViews.a(R.id.separatorRow));
        separatorText = ((TextView) hasViews.a(R.id.separatorText));
    }

}
