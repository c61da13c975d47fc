/*
 * Extends the supplement screen with intent-extra injection, view binding and click wiring through
 * an OnViewChangedNotifier, plus an intent builder that starts it. onCreate first reads the qid
 * extra and runs the parent's onCreate, which creates the abuse predictor. It then sets the
 * layout, and the layout's change notification calls onViewChanged. onViewChanged assigns the
 * fields, wires submit and finally calls setupViews, so the parent sees a complete set of views
 * and its question id.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.TextCountView;

public final class QuestionSupplementActivity_
  extends QuestionSupplementActivity
  implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

  /**
   * replaceNotifier installs this notifier during onCreate, so injectState registers this activity
   * with it. The setContentView overloads then notify it.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  public QuestionSupplementActivity_() {
  }

  /**
   * With no extras or no qid key, questionId keeps its current value, which is 0 on first
   * creation. setIntent also calls this, so a new intent updates the id.
   */
  private void injectExtras() {
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("qid")) {
      questionId = extras.getLong("qid");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Extras are read before super.onCreate, so questionId is already set when the parent runs.
    // The value returned by OnViewChangedNotifier.replaceNotifier is restored afterwards.
    OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injector);
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousValue);
    // The layout is set only after super.onCreate, so the abuse predictor exists before setupViews
    // runs.
    setContentView(R.layout.activity_question_supplement);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      checkLogin();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * All three overloads pass this activity to injector.notifyViewChanged after the layout is in place.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    injector.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    injector.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    injector.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reads the extras after the new intent is stored, so getIntent in injectExtras returns
    // that intent.
    super.setIntent(newIntent);
    injectExtras();
  }

  private void injectState(Bundle savedInstanceState) {
    // Registers with whichever notifier is current. onCreate installs injector just before calling
    // this, which is what ties the later notifyViewChanged call to onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(((org.androidannotations.api.view.OnViewChangedListener) this));
    injectExtras();
  }

  /**
   * Assigns every view and wires submit, then calls setupViews. Keep setupViews last, since it uses all
   * these fields.
   */
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
    toolbar = ((Toolbar) finder.internalFindViewById(R.id.toolbar));
    titleText = ((TextView) finder.internalFindViewById(R.id.question_title));
    descriptionBox = ((View) finder.internalFindViewById(R.id.question_description_box));
    bodyEditText = ((EditText) finder.internalFindViewById(R.id.answer_body_edit));
    textCountView = ((TextCountView) finder.internalFindViewById(R.id.counter));
    noticeView = ((View) finder.internalFindViewById(R.id.answer_notice));
    abuseAlertView = ((View) finder.internalFindViewById(R.id.abuse_alert_view));
    abuseAlertButton = ((TextView) finder.internalFindViewById(R.id.abuse_alert_button));
    abuseBanner = ((View) finder.internalFindViewById(R.id.abuse_banner));
    counterHintText = ((TextView) finder.internalFindViewById(R.id.counter_hint_text));
    // The submit field and the click target below use the same id, R.id.submit. The click listener
    // is attached only if that view is found.
    submitButton = ((Button) finder.internalFindViewById(R.id.submit));
    {
      View view = (View) finder.internalFindViewById(R.id.submit);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            QuestionSupplementActivity_.this.postSupplement();
          }

        }
        );
      }
    }
    setupViews();
  }

  public static QuestionSupplementActivityIntentBuilder builder(Context context) {
    return new QuestionSupplementActivityIntentBuilder(context);
  }

  /**
   * onViewChanged resolves every view through this method, against the activity's content view.
   */
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  public static class QuestionSupplementActivityIntentBuilder
      extends org.androidannotations.api.builder.ActivityIntentBuilder<QuestionSupplementActivityIntentBuilder>
  {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public QuestionSupplementActivityIntentBuilder(Context context) {
      super(context, QuestionSupplementActivity_.class);
    }

    /**
     * Stores the id as a long extra under "qid", the same key and type injectExtras reads.
     */
    public QuestionSupplementActivityIntentBuilder qid(long qid) {
      super.extra("qid", qid);
      return this;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }

}
