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

import j.a.a.a.e_2;
import j.a.a.b.c_2;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.TextCountView;

/**
 * Binds views, extras and clicks for QuestionSupplementActivity. Launch it through builder() so
 * that "qid" is present.
 */
public final class QuestionSupplementActivity_
  extends QuestionSupplementActivity
  implements j.a.a.b.a_2, j.a.a.b.b_2
{

  private final c_2 injector = new c_2();

  public QuestionSupplementActivity_() {
    new HashMap<>();
  }

  /**
   * Reads "qid" as a primitive long. Without the key, questionId keeps its current value, which is
   * 0 at first.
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
    // The value returned by c_2.a is restored afterwards.
    c_2 previousValue = c_2.a(injector);
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    c_2.a(previousValue);
    // The layout is set only after super.onCreate, so the abuse predictor exists before getApp
    // runs.
    setContentView(2131558444);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar home item closes the screen.
    if (item.getItemId() == android.R.id.home) {
      checkLogin();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * All three overloads pass this activity to injector.a after the layout is in place.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    injector.a(((j.a.a.b.a_2) this));
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    injector.a(((j.a.a.b.a_2) this));
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    injector.a(((j.a.a.b.a_2) this));
  }

  @Override
  public void setIntent(Intent newIntent) {
    // A replaced intent re-reads "qid".
    super.setIntent(newIntent);
    injectExtras();
  }

  private void injectState(Bundle savedInstanceState) {
    c_2.a(((j.a.a.b.b_2) this));
    injectExtras();
  }

  /**
   * Assigns every view and wires submit, then calls getApp. Keep getApp last, since it uses all
   * these fields.
   */
  @Override
  public void a(j.a.a.b.a_2 finder) {
    toolbar = ((Toolbar) finder.a(R.id.toolbar));
    titleText = ((TextView) finder.a(R.id.question_title));
    descriptionBox = ((View) finder.a(R.id.question_description_box));
    bodyEditText = ((EditText) finder.a(R.id.answer_body_edit));
    textCountView = ((TextCountView) finder.a(R.id.counter));
    noticeView = ((View) finder.a(R.id.answer_notice));
    abuseAlertView = ((View) finder.a(R.id.abuse_alert_view));
    abuseAlertButton = ((TextView) finder.a(R.id.abuse_alert_button));
    abuseBanner = ((View) finder.a(R.id.abuse_banner));
    counterHintText = ((TextView) finder.a(R.id.counter_hint_text));
    submitButton = ((Button) finder.a(R.id.submit));
    {
      // The listener is attached only when the layout contains the submit view.
      View view = (View) finder.a(R.id.submit);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            QuestionSupplementActivity_.this.getAppComponent();
          }

        }
        );
      }
    }
    getApp();
  }

  public static QuestionSupplementActivityIntentBuilder builder(Context context) {
    return new QuestionSupplementActivityIntentBuilder(context);
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  public static class QuestionSupplementActivityIntentBuilder
      extends j.a.a.a.a_2<QuestionSupplementActivityIntentBuilder>
  {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public QuestionSupplementActivityIntentBuilder(Context context) {
      super(context, QuestionSupplementActivity_.class);
    }

    /**
     * Stored as a long, which matches the getLong read in injectExtras.
     */
    public QuestionSupplementActivityIntentBuilder qid(long qid) {
      super.a("qid", qid);
      return this;
    }

    @Override
    public e_2 b(int requestCode) {
      // The launch source is chosen in this order: support fragment, then platform fragment, then
      // activity. A plain Context uses startActivity, so requestCode is dropped there.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(b, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(b, requestCode, c);
        } else {
          if (a instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) a), b, requestCode, c);
          } else {
            a.startActivity(b, c);
          }
        }
      }
      return new e_2(a);
    }
  }

}
