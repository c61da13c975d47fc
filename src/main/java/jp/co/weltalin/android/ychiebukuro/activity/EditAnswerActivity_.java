/*
 * Subclass that binds EditAnswerActivity to its layout and intent. onCreate registers this
 * instance as a view-change listener and reads the ids from the extras, runs the parent onCreate,
 * and then sets the layout. Setting any layout binds the view fields, hooks the post button to
 * postAnswer and calls setupViews. The nested builder creates intents that carry the question and
 * answer ids under the same keys the extras reader uses, and it can start the screen for a result.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.TextCountView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditAnswerActivity_ extends EditAnswerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance; every setContentView overload notifies it, which runs
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EditAnswerActivity_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one, so the registration in
        // init_ goes to it; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so questionId and answerId are already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate. Binding and setupViews therefore run only once
        // abusePredictor has been created.
        setContentView(R.layout.activity_edit_answer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // checkLogin finishes the screen, and returning true marks the home press as handled.
            checkLogin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier runs after the parent has installed the layout, so the lookups in
        // onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the ids when the intent is replaced. setupViews does not run again, so the loaded
        // question and answer stay as they are.
        super.setIntent(newIntent);
        injectExtras_();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the assignment
        // in onViewChanged, not here.
        return ((T)(findViewById(id)));
    }

    /**
     * Runs after every setContentView call. It binds all fields and then calls setupViews, so another
     * setContentView would run setupViews again.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        questionText = ((TextView) hasViews.internalFindViewById(R.id.edit_answer_question));
        answerEditText = ((EditText) hasViews.internalFindViewById(R.id.edit_answer_answer));
        countView = ((TextCountView) hasViews.internalFindViewById(R.id.txt_count_view));
        postButton = ((Button) hasViews.internalFindViewById(R.id.edit_answer_post));
        alertLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.alert_layout));
        alertLink = ((TextView) hasViews.internalFindViewById(R.id.abuse_text));
        alertDivider = hasViews.internalFindViewById(R.id.alert_divider);
        {
            Button view = postButton;
            // If the layout has no post button, no click handler is set.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Each tap starts postAnswer, which gets a token before submitAnswer sends
                        // the text.
                        EditAnswerActivity_.this.postAnswer();
                    }

                }
                );
            }
        }
        setupViews();
    }

    /**
     * Only keys that are present overwrite a field, so a missing "qid" or "aid" keeps the current
     * value, which is 0 at first. With no extras at all, both ids stay unchanged.
     */
    private void injectExtras_() {
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            if (extras.containsKey("qid")) {
                questionId = extras.getLong("qid");
            }
            if (extras.containsKey("aid")) {
                answerId = extras.getLong("aid");
            }
        }
    }

    /**
     * Usage: newIntentBuilder(context).questionId(q).answerId(a) followed by a start call; the ids
     * are stored under "qid" and "aid", which injectExtras_ reads back.
     */
    public static EditAnswerActivity_ .EditAnswerIntentBuilder newIntentBuilder(Context context) {
        return new EditAnswerActivity_ .EditAnswerIntentBuilder(context);
    }

    public static class EditAnswerIntentBuilder
        extends ActivityIntentBuilder<EditAnswerActivity_ .EditAnswerIntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public EditAnswerIntentBuilder(Context context) {
            super(context, EditAnswerActivity_ .class);
        }

        public EditAnswerActivity_ .EditAnswerIntentBuilder answerId(long answerId) {
            super.extra("aid", answerId);
            return this;
        }

        public EditAnswerActivity_ .EditAnswerIntentBuilder questionId(long questionId) {
            super.extra("qid", questionId);
            return this;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment first, then a framework fragment, then an activity context;
            // any other context falls back to startActivity, where no result comes back. The
            // support fragment call is made without lastOptions.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context) instanceof Activity) {
                        Activity activity = ((Activity) context);
                        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
