/*
 * Concrete subclass that builds and binds ReplyView. Each of the three constructors registers this
 * view on its own notifier. onFinishInflate inflates view_reply into this frame once and fires the
 * notifier. onViewChanged then copies every child view into the parent's fields and wires the
 * collapse layout so that a tap expands the answer. create is for views made in code, and the
 * attribute-set constructors serve XML inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class ReplyView_ extends ReplyView
        implements HasViews, OnViewChangedListener {

    private boolean initialized_ = false;

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

    public ReplyView_(Context context) {
        super(context);
        // Inside ReplyView, the this(...) chaining calls resolve to ReplyView's own constructors,
        // so initSession runs exactly once per instance whichever constructor is used.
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
        // Code-created views get no inflater callback, so this call inflates and binds the
        // children before any setter is used.
        instance.onFinishInflate();
        return instance;
    }

    // Registers this view with its own notifier, then restores the previous one
    private void initSession() {
        // Swapping in this instance's notifier makes the registration land there, so
        // notifyViewChanged reaches only this view. Restoring the previous notifier leaves any
        // outer registration untouched.
        OnViewChangedNotifier previousInjector_ = OnViewChangedNotifier.replaceNotifier(injector_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousInjector_);
    }

    @Override
    public void onFinishInflate() {
        // Ensures view_reply is inflated and bound only on the first onFinishInflate.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), R.layout.view_reply, this);
            injector_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in the freshly inflated tree. A missing id leaves its field null
        // and makes the parent's setters throw.
        placeholderView = hasViews.internalFindViewById(R.id.view_reply_placeholder);
        answerLayout = hasViews.internalFindViewById(R.id.view_reply_answer_layout);
        emptyLayout = hasViews.internalFindViewById(R.id.view_reply_empty_layout);
        hiddenIcon = hasViews.internalFindViewById(R.id.view_reply_hidden_icon);
        popupLayout = hasViews.internalFindViewById(R.id.view_reply_popup);
        profileLayout = hasViews.internalFindViewById(R.id.view_reply_profile_layout);
        avatarView = hasViews.internalFindViewById(R.id.view_reply_avatar);
        nameView = hasViews.internalFindViewById(R.id.view_reply_name);
        rankView = hasViews.internalFindViewById(R.id.view_reply_rank);
        bodyView = hasViews.internalFindViewById(R.id.view_reply_body);
        contentImage = hasViews.internalFindViewById(R.id.view_reply_content_image);
        bestAnswerButton = hasViews.internalFindViewById(R.id.view_reply_best_answer_button);
        lowQualityView = hasViews.internalFindViewById(R.id.view_reply_low_quality);
        niceButton = hasViews.internalFindViewById(R.id.view_reply_nice_button);
        dateView = hasViews.internalFindViewById(R.id.view_reply_date);
        reportButton = hasViews.internalFindViewById(R.id.view_reply_report_button);
        editButton = hasViews.internalFindViewById(R.id.view_reply_edit_button);
        deleteButton = hasViews.internalFindViewById(R.id.view_reply_delete_button);
        niceLabel = hasViews.internalFindViewById(R.id.view_reply_nice_label);
        collapseLayout = hasViews.internalFindViewById(R.id.view_reply_collapse_layout);
        expandLayout = hasViews.internalFindViewById(R.id.view_reply_expand_layout);
        bestAnswerIcon = hasViews.internalFindViewById(R.id.view_reply_best_answer_icon);
        // Wired only when the collapse layout exists. A tap calls expand, which clears the
        // collapsed flag and renders the stored answer again in full.
        View view_collapseLayout = collapseLayout;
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
