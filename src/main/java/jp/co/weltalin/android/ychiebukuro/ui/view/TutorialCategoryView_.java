package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Inflates fragment_tutorial_category_item and assigns the title and description fields of the
 * parent class.
 */
public final class TutorialCategoryView_
        extends TutorialCategoryView
        implements a_2, b_2 {

    private boolean initialized = false;
    private final c_2 helper = new c_2();

    public TutorialCategoryView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Created in code, so build calls onFinishInflate to inflate and wire the views.
     */
    public static TutorialCategoryView build(Context context) {
        TutorialCategoryView_ instance = new TutorialCategoryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The initialized flag keeps a repeated onFinishInflate from inflating the layout a second
        // time.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.fragment_tutorial_category_item, this);
            helper.a((a_2) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        c_2 previousHelper = c_2.a(helper);
        c_2.a((b_2) this);
        c_2.a(previousHelper);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    @Override
    public void a(a_2 hasViews) {
        // A missing id leaves the field null, and setTutorialContentsGridBean would then throw.
        titleText = (TextView) hasViews.a(R.id.text_tutorial_category);
        descriptionText = (TextView) hasViews.a(R.id.text_tutorial_description);
    }

}
