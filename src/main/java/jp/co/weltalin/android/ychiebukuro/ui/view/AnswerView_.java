/*
 * Builds an AnswerView from its layout and wires it up. Each constructor registers the view with
 * its own notifier. onFinishInflate is called by the framework after XML inflation, or by create
 * for views built in code. It inflates the answer layout into the view once and fires that
 * notifier, which calls onViewChanged to look up every child view the parent uses and attach click
 * handlers to the expand toggle and the rules link.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnswerView_
    extends AnswerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate call from adding another copy of the layout.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public AnswerView_(Context context) {
        super(context);
        initAnnotations();
    }

    public AnswerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnnotations();
    }

    public AnswerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnnotations();
    }

    public static AnswerView create(Context context) {
        AnswerView_ instance = new AnswerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Makes this view's notifier current only while registering, then restores the previous one,
     * so the listener is bound to this instance's notifier.
     */
    private void initAnnotations() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // Skipping this leaves every view field null, so bindAnswer would throw a
        // NullPointerException.
        if (!inflated) {
            inflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_answer, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Lookups return null for ids missing from the layout. The two click handlers are attached
     * only when their views exist, while AnswerView uses the other fields unchecked.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        replyView = (ReplyView) hasViews.internalFindViewById(R.id.view_answer_reply);
        replies = (LinearLayout) hasViews.internalFindViewById(R.id.view_answer_replies);
        moreContainer = (View) hasViews.internalFindViewById(R.id.view_answer_more_container);
        seeMoreText = (TextView) hasViews.internalFindViewById(R.id.view_answer_see_more_text);
        replyInputContainer = (LinearLayout) hasViews.internalFindViewById(R.id.view_reply_input_container);
        replyInput = (EditText) hasViews.internalFindViewById(R.id.view_reply_input);
        expandToggle = (TextView) hasViews.internalFindViewById(R.id.view_answer_rulldown_toggle);
        repliesContainer = (LinearLayout) hasViews.internalFindViewById(R.id.view_answer_replies_container);
        expandContainer = (LinearLayout) hasViews.internalFindViewById(R.id.view_answer_expand_container);
        container = (ViewGroup) hasViews.internalFindViewById(R.id.answer_container);
        View view_answer_rules = hasViews.internalFindViewById(R.id.view_answer_rules);
        if (expandToggle != null) {
            // Taps on the toggle run toggleReplies, which relies on measuredHeight from
            // measureReplies.
            expandToggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnswerView_.this.toggleReplies();
                }
            });
        }
        if (view_answer_rules != null) {
            view_answer_rules.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnswerView_.this.openRules();
                }
            });
        }
    }

}
