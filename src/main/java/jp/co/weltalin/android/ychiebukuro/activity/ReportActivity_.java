package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import j.a.a.a.e_2;
import j.a.a.b.c_2;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Binds views, extras and clicks for ReportActivity. Launch it through builder() so the ids reach
 * it.
 */
public final class ReportActivity_
  extends ReportActivity
  implements j.a.a.b.a_2, j.a.a.b.b_2
{

  private final c_2 injector = new c_2();

  public ReportActivity_() {
    new HashMap<>();
  }

  /**
   * Each id is read with getSerializable and cast to Long. A non-Long value throws
   * ClassCastException. An absent key leaves the field as it was, null at first.
   */
  private void injectExtras() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("qid")) {
        questionId = (Long) extras.getSerializable("qid");
      }
      if (extras.containsKey("aid")) {
        answerId = (Long) extras.getSerializable("aid");
      }
      if (extras.containsKey("replyId")) {
        replyId = (Long) extras.getSerializable("replyId");
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Extras are read before super.onCreate, and the value returned by c_2.a is restored
    // afterwards.
    c_2 previousValue = c_2.a(injector);
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    c_2.a(previousValue);
    // The layout is set after super.onCreate, which leads to the view binding below.
    setContentView(2131558445);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar home item calls onHomeSelected, which closes the screen.
    if (item.getItemId() == android.R.id.home) {
      onHomeSelected();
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
    // A replaced intent re-reads all three ids.
    super.setIntent(newIntent);
    injectExtras();
  }

  private void injectState(Bundle savedInstanceState) {
    c_2.a(((j.a.a.b.b_2) this));
    injectExtras();
  }

  /**
   * Assigns views and wires report, cancel and retry, then calls getAppComponent. Keep that call
   * last, since it uses these fields.
   */
  @Override
  public void a(j.a.a.b.a_2 finder) {
    toolbar = ((Toolbar) finder.a(R.id.toolbar));
    contentView = finder.a(R.id.loaded_content);
    descriptionText = ((TextView) finder.a(R.id.description));
    footerText = ((TextView) finder.a(R.id.description_2));
    optionGroup = ((RadioGroup) finder.a(R.id.report_option_group));
    progressBar = ((ProgressBar) finder.a(R.id.loading_progress));
    errorLayout = ((LinearLayout) finder.a(R.id.error_layout));
    {
      // Each listener is attached only when its view exists in the layout.
      View view = (View) finder.a(R.id.report);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ReportActivity_.this.startPushRegistration();
          }

        }
        );
      }
    }
    {
      View view = (View) finder.a(R.id.cancel);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ReportActivity_.this.checkLogin();
          }

        }
        );
      }
    }
    {
      View view = (View) finder.a(R.id.retry);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ReportActivity_.this.subscribeMaintenance();
          }

        }
        );
      }
    }
    getAppComponent();
  }

  public static ReportActivityIntentBuilder builder(Context context) {
    return new ReportActivityIntentBuilder(context);
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  public static class ReportActivityIntentBuilder
      extends j.a.a.a.a_2<ReportActivityIntentBuilder>
  {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public ReportActivityIntentBuilder(Context context) {
      super(context, ReportActivity_.class);
    }

    /**
     * Stored as a boxed Long, which matches the getSerializable read in injectExtras.
     */
    public ReportActivityIntentBuilder qid(Long qid) {
      super.a("qid", qid);
      return this;
    }

    public ReportActivityIntentBuilder aid(Long aid) {
      super.a("aid", aid);
      return this;
    }

    public ReportActivityIntentBuilder replyId(Long replyId) {
      super.a("replyId", replyId);
      return this;
    }

    @Override
    public e_2 b(int requestCode) {
      // The launch source is chosen in this order: support fragment, then platform fragment, then
      // activity. A plain Context uses startActivity and drops requestCode.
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
