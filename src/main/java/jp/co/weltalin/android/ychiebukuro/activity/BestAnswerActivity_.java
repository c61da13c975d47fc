/*
 * Subclass that wires BestAnswerActivity to its layout and launch extras. An intent builder writes
 * the "qid", "aid" and "previousFrom" extras, and refreshUserData reads them back into the
 * parent's fields. onCreate installs this instance's OnViewChangedNotifier, so that setContentView
 * leads to onViewChanged, which binds the views, attaches the checkLogin click handlers and
 * finally calls setupViews. Toolbar home clicks are routed to onHomeSelected.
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
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.ReplyView;
import jp.co.weltalin.android.ychiebukuro.ui.view.TextCountView;

public final class BestAnswerActivity_ extends BestAnswerActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    /**
     * The extra keys written here must match the keys that refreshUserData reads.
     */
    public static class BestAnswerIntentBuilder extends ActivityIntentBuilder<BestAnswerIntentBuilder> {
        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public BestAnswerIntentBuilder(Context context) {
            super(context, BestAnswerActivity_.class);
        }

        public BestAnswerIntentBuilder setAnswerId(long answerId) {
            return extra("aid", answerId);
        }

        /**
         * Launches from the first available host: a support fragment, then a framework fragment,
         * then an Activity. A plain Context falls back to startActivity, which delivers no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(intent, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public BestAnswerIntentBuilder setPreviousFrom(String previousFrom) {
            return extra("previousFrom", previousFrom);
        }

        public BestAnswerIntentBuilder setQuestionId(long questionId) {
            return extra("qid", questionId);
        }
    }

    public BestAnswerActivity_() {
    }

    /**
     * Only keys that are present overwrite a field. A missing "aid", for example, leaves answerId
     * at its previous value, which is 0 on first creation.
     */
    private void refreshUserData() {
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            if (arguments.containsKey("qid")) {
                this.questionId = arguments.getLong("qid");
            }
            if (arguments.containsKey("aid")) {
                this.answerId = arguments.getLong("aid");
            }
            if (arguments.containsKey("previousFrom")) {
                this.previousFrom = arguments.getString("previousFrom");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static BestAnswerIntentBuilder createIntent(Context context) {
        return new BestAnswerIntentBuilder(context);
    }

    /**
     * Order matters. This instance's notifier is swapped in so registerInjector attaches this
     * listener to it, and the extras are read before super.onCreate. setContentView then fires
     * onViewChanged, which binds views and runs setupViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.activity_best_answer);
    }

    /**
     * Each setContentView overload re-binds the fields and reruns setupViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    /**
     * Re-reads the extras, so a later checkLogin uses the ids from the new intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        refreshUserData();
    }

    /**
     * Registers with whichever notifier is currently installed, which onCreate has just set to
     * this.injector.
     */
    private void registerInjector(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        refreshUserData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled here without calling
        // super.
        if (item.getItemId() == android.R.id.home) {
            onHomeSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null checks let a layout without the submit button or the outer layout skip that click
     * handler. setupViews runs last because it reads the fields bound just above.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        this.replyView = (ReplyView) hasViews.internalFindViewById(R.id.bestAnswerReplyView);
        this.editText = (EditText) hasViews.internalFindViewById(R.id.bestAnswerPostReviewRate);
        this.submitButton = (Button) hasViews.internalFindViewById(R.id.bestAnswerSubmit);
        this.optionsLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.bestAnswerOptionsLayout);
        this.textCounter = (TextCountView) hasViews.internalFindViewById(R.id.bestAnswerTextCounter);
        View layoutView = hasViews.internalFindViewById(R.id.bestAnswerLayout);
        if (this.submitButton != null) {
            this.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BestAnswerActivity_.this.checkLogin();
                }
            });
        }
        if (layoutView != null) {
            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BestAnswerActivity_.this.checkLogin();
                }
            });
        }
        setupViews();
    }
}
