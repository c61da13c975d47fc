package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Binds the views and launch extras of QuestionDeleteActivity, then calls setupViews. Start it with
 * intent(context).questionId(qid).confirmed(true).start().
 */
public final class QuestionDeleteActivity_ extends QuestionDeleteActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_question_delete);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A field keeps its current value when its key is absent.
        if (extras_ != null) {
            if (extras_.containsKey("qid")) {
                questionId = extras_.getLong("qid");
            }
            if (extras_.containsKey("confirmed")) {
                confirmed = extras_.getBoolean("confirmed");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        messageText = (TextView) hasViews.internalFindViewById(R.id.question_delete_message);
        commentEdit = (EditText) hasViews.internalFindViewById(R.id.question_delete_comment);
        removeCheck = (CheckBox) hasViews.internalFindViewById(R.id.question_delete_remove);
        deleteButton = (Button) hasViews.internalFindViewById(R.id.question_delete_button);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuestionDeleteActivity_.this.onDeleteClick();
                }
            });
        }
        // Runs last, once every view field and listener is in place.
        setupViews();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Builds the launch intent; each method stores one extra under the key injectExtras_ reads.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        public IntentBuilder_(Context context) {
            super(context, QuestionDeleteActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A plain Context cannot receive the result.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ questionId(long questionId) {
            return super.extra("qid", questionId);
        }

        public IntentBuilder_ confirmed(boolean confirmed) {
            return super.extra("confirmed", confirmed);
        }
    }
}
