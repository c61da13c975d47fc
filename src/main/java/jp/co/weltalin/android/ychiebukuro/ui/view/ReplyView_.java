package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

/**
 * Inflates the reply layout, binds the child views by id and wires the collapse bar. Code should
 * build instances with create().
 */
public final class ReplyView_ extends ReplyView
        implements a_2, b_2 {

    private boolean initialized_ = false;

    private final c_2 injector_ = new c_2();

    public ReplyView_(Context context) {
        super(context);
        initSession();
    }

    public ReplyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSession();
    }

    public ReplyView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSession();
    }

    public static ReplyView create(Context context) {
        ReplyView_ instance = new ReplyView_(context);
        // Constructing the view in code never triggers onFinishInflate, so create calls it to
        // inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    // Registers this view with its own notifier, then restores the previous one
    private void initSession() {
        c_2 previousInjector_ = c_2.a(injector_);
        c_2.a((b_2) this);
        c_2.a(previousInjector_);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes later calls skip inflation, so the layout is not added twice and the
        // fields are not rebound.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558615, this);
            injector_.a((a_2) this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    /**
     * Each id must exist in the inflated layout. A missing id leaves its field null, and a setter
     * that uses it would throw.
     */
    @Override
    public void a(a_2 hasViews) {
        placeholderView = hasViews.a(2131362649);
        answerLayout = hasViews.a(2131362652);
        emptyLayout = hasViews.a(2131362643);
        hiddenIcon = hasViews.a(2131362656);
        popupLayout = hasViews.a(2131362655);
        profileLayout = hasViews.a(2131362662);
        avatarView = hasViews.a(2131362661);
        nameView = hasViews.a(2131362663);
        rankView = hasViews.a(2131362644);
        bodyView = hasViews.a(2131362646);
        contentImage = hasViews.a(2131362651);
        bestAnswerButton = hasViews.a(2131362659);
        lowQualityView = hasViews.a(2131362660);
        niceButton = hasViews.a(2131362653);
        dateView = hasViews.a(2131362647);
        reportButton = hasViews.a(2131362657);
        editButton = hasViews.a(2131362650);
        deleteButton = hasViews.a(2131362648);
        niceLabel = hasViews.a(2131362654);
        collapseLayout = hasViews.a(2131362658);
        expandLayout = hasViews.a(2131362645);
        bestAnswerIcon = hasViews.a(2131362642);
        View view_collapseLayout = collapseLayout;
        // The click listener is attached only when the collapse bar was found. Tapping it calls
        // expand, which clears the collapsed flag and rebinds the current answer.
        if (view_collapseLayout != null) {
            view_collapseLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReplyView_.this.expand();
                }
            });
        }
    }
}
