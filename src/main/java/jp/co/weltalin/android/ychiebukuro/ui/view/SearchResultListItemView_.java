package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Assigns SearchResultListItemView's fields from its layout. Instances come from build.
 */
public final class SearchResultListItemView_
    extends SearchResultListItemView
    implements a_2, b_2
{

    private boolean initialized_ = false;
    private final c_2 injector_ = new c_2();

    public SearchResultListItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view built in code never gets onFinishInflate from the framework, so it is called here.
     * The fields stay null until it runs.
     */
    public static SearchResultListItemView build(Context context) {
        SearchResultListItemView_ instance = new SearchResultListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating more than once would add the layout's children twice, hence the flag.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558620, this);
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
     * Some field names differ from their ids: titleText is R.id.title, moreButton is R.id.more.
     * Each cast must match the layout's view type.
     */
    @Override
    public void a(a_2 hasViews) {
        baIcon = ((ImageView) hasViews.a(R.id.baIcon));
        titleText = ((TextView) hasViews.a(R.id.title));
        thumbnail = ((ImageView) hasViews.a(R.id.thumbnail));
        statusText = ((TextView) hasViews.a(R.id.status));
        dateText = ((TextView) hasViews.a(R.id.date));
        viewCountText = ((TextView) hasViews.a(R.id.view_count));
        answerCountText = ((TextView) hasViews.a(R.id.answer_count));
        voteCountText = ((TextView) hasViews.a(R.id.vote_count));
        moreButton = ((ImageView) hasViews.a(R.id.more));
        categoryText = ((TextView) hasViews.a(R.id.category));
    }

}
