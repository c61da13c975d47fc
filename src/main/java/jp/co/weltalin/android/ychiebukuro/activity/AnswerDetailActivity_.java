/*
 * Binds the answer detail screen's views and clicks for AnswerDetailActivity, fetches the input
 * method service, reads the question and answer ids and two flags from intent extras, and supplies
 * an intent builder that writes those extras. onCreate registers this activity on a private
 * notifier and reads extras before the superclass onCreate runs, and then sets the layout. Each
 * setContentView overload notifies the listener, so onViewChanged binds the views, attaches three
 * click listeners and finally calls refreshUserData. The toolbar home item is routed to
 * onHomeSelected.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.AnswerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.ObservableScrollView;
import jp.co.weltalin.android.ychiebukuro.ui.view.QuestionView;

public final class AnswerDetailActivity_
    extends AnswerDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's registration from initInjector; notifyViewChanged calls onViewChanged
     * with this activity after each setContentView.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public AnswerDetailActivity_() {
    }

    public static AnswerDetailActivity_.IntentBuilder intentBuilder(Context context) {
        return new AnswerDetailActivity_.IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes viewInjector current and returns the old notifier, so the
        // registration in initInjector lands in viewInjector; the old notifier is restored after
        // super.onCreate.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // Called after the restore above, so the layout exists before viewInjector.notifyViewChanged receives this
        // activity.
        setContentView(R.layout.activity_answer_detail);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged((HasViews) this);
    }

    /**
     * The extra keys differ from the field names: qid fills questionId, aid fills answerId,
     * requestFocus fills shouldFocusReply, and refresh fills refreshing. A missing key leaves its
     * field as it was, and a missing extras bundle changes nothing.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ == null) {
            return ;
        }
        if (extras_.containsKey("qid")) {
            questionId = extras_.getLong("qid");
        }
        if (extras_.containsKey("aid")) {
            answerId = extras_.getLong("aid");
        }
        if (extras_.containsKey("requestFocus")) {
            shouldFocusReply = extras_.getBoolean("requestFocus");
        }
        if (extras_.containsKey("refresh")) {
            refreshing = extras_.getBoolean("refresh");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Fetched before super.onCreate, so inputMethodManager is already set while the superclass
        // onCreate runs, together with the extras read next.
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        readIntentExtras();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int _id = item.getItemId();
        switch (_id) {
            // Toolbar home goes to onHomeSelected; all other items fall through to the superclass.
            case android.R.id.home:
                onHomeSelected();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup runs after the layout is set, and any id the layout lacks leaves its field
        // null. Only the three clickable views are null-checked below.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        swipeRefresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh));
        scrollView = ((ObservableScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        questionView = ((QuestionView) hasViews.internalFindViewById(R.id.question_view));
        typeLabel = ((TextView) hasViews.internalFindViewById(R.id.answer_type_label));
        answerView = ((AnswerView) hasViews.internalFindViewById(R.id.answer_view));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
        loadingView = ((View) hasViews.internalFindViewById(R.id.loading_container));
        loadingText = ((TextView) hasViews.internalFindViewById(R.id.loading_text));
        recommendLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.reco_list_container));
        bestAnswerLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.best_answer_container));
        bookmarkIcon = ((ImageView) hasViews.internalFindViewById(R.id.bookmark));
        replyInput = ((EditText) hasViews.internalFindViewById(R.id.reply_input));
        sendButton = ((ImageView) hasViews.internalFindViewById(R.id.send_button));
        abuseAlertLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.abuse_alert_layout));
        abuseAlertLink = ((TextView) hasViews.internalFindViewById(R.id.hermes_report_text));
        abuseAlertDivider = ((View) hasViews.internalFindViewById(R.id.abuse_alert_divider));
        {
            // Tapping the bookmark icon runs checkLogin; the listener is attached only when the
            // icon exists in the layout.
            if (bookmarkIcon!= null) {
                bookmarkIcon.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View view) {
                                AnswerDetailActivity_.this.checkLogin();
                            }
                        });
            }
        }
        {
            if (replyInput!= null) {
                // A tap on the reply field goes to onReplyInputClick as a click listener, separate
                // from focus changes.
                replyInput.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View view) {
                                AnswerDetailActivity_.this.onReplyInputClick();
                            }
                        });
            }
        }
        {
            if (sendButton!= null) {
                // The send icon triggers sendReply; like the other listeners, it is skipped when
                // the view is absent.
                sendButton.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View view) {
                                AnswerDetailActivity_.this.sendReply();
                            }
                        });
            }
        }
        // Runs last, after every field above is bound. It runs again on every setContentView call
        // because onViewChanged does.
        refreshUserData();
    }

    /**
     * Builds the explicit intent for AnswerDetailActivity_; its setters write the keys that
     * readIntentExtras reads.
     */
    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<AnswerDetailActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, AnswerDetailActivity_.class);
        }

        /**
         * Launch order: support fragment, which gets no lastOptions, then platform fragment, then
         * Activity context. A plain Context starts with no result, so requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under aid, not answerId, to match readIntentExtras. setQuestionId likewise uses
         * qid.
         */
        public AnswerDetailActivity_.IntentBuilder setAnswerId(long answerId) {
            super.extra("aid", answerId);
            return this;
        }

        public AnswerDetailActivity_.IntentBuilder setRefresh(boolean refresh) {
            super.extra("refresh", refresh);
            return this;
        }

        public AnswerDetailActivity_.IntentBuilder setQuestionId(long questionId) {
            super.extra("qid", questionId);
            return this;
        }

        /**
         * Stored under requestFocus; readIntentExtras copies it into shouldFocusReply.
         */
        public AnswerDetailActivity_.IntentBuilder setRequestFocus(boolean requestFocus) {
            super.extra("requestFocus", requestFocus);
            return this;
        }

    }

}
