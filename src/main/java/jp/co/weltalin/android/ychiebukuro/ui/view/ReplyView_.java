package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the reply layout, binds the child views by id and wires the collapse bar. Code should
 * build instances with create().
 */
public final class ReplyView_ extends ReplyView
        implements HasViews, OnViewChangedListener {

    private boolean initialized_ = false;

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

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
        OnViewChangedNotifier previousInjector_ = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes later calls skip inflation, so the layout is not added twice and the
        // fields are not rebound.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), 2131558615, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Each id must exist in the inflated layout. A missing id leaves its field null, and a setter
     * that uses it would throw.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        placeholderView = hasViews.internalFindViewById(2131362649);
        answerLayout = hasViews.internalFindViewById(2131362652);
        emptyLayout = hasViews.internalFindViewById(2131362643);
        hiddenIcon = hasViews.internalFindViewById(2131362656);
        popupLayout = hasViews.internalFindViewById(2131362655);
        profileLayout = hasViews.internalFindViewById(2131362662);
        avatarView = hasViews.internalFindViewById(2131362661);
        nameView = hasViews.internalFindViewById(2131362663);
        rankView = hasViews.internalFindViewById(2131362644);
        bodyView = hasViews.internalFindViewById(2131362646);
        contentImage = hasViews.internalFindViewById(2131362651);
        bestAnswerButton = hasViews.internalFindViewById(2131362659);
        lowQualityView = hasViews.internalFindViewById(2131362660);
        niceButton = hasViews.internalFindViewById(2131362653);
        dateView = hasViews.internalFindViewById(2131362647);
        reportButton = hasViews.internalFindViewById(2131362657);
        editButton = hasViews.internalFindViewById(2131362650);
        deleteButton = hasViews.internalFindViewById(2131362648);
        niceLabel = hasViews.internalFindViewById(2131362654);
        collapseLayout = hasViews.internalFindViewById(2131362658);
        expandLayout = hasViews.internalFindViewById(2131362645);
        bestAnswerIcon = hasViews.internalFindViewById(2131362642);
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
