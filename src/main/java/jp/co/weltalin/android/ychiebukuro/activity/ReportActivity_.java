/*
 * Extends the report screen with intent-extra injection, view binding and click wiring through an
 * OnViewChangedNotifier, plus an intent builder that sets the three target ids. onCreate reads the
 * extras, runs the parent's onCreate, then sets the layout. That layout triggers onViewChanged,
 * which assigns the fields and wires the report, cancel and retry buttons. It calls setupViews
 * last, and setupViews starts loading the reasons with the injected ids.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;

public final class ReportActivity_
  extends ReportActivity
  implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

  /**
   * Receives this activity's listener registration during onCreate. The setContentView overloads
   * notify it.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  public ReportActivity_() {
  }

  /**
   * Each extra is read as a Serializable and cast to Long, matching the boxed values the builder
   * stores. A missing key leaves that id unchanged, which is null on first creation.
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
    // Extras are read before super.onCreate, and the value returned by OnViewChangedNotifier.replaceNotifier is restored
    // afterwards.
    OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injector);
    // injectState must run while injector is installed, so the listener registration lands on it,
    // and before the layout, so the ids are set when setupViews loads reasons.
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousValue);
    setContentView(R.layout.activity_report);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onHomeSelected();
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
    // Re-reads the extras from the new intent. Reasons already loaded are not fetched again here.
    super.setIntent(newIntent);
    injectExtras();
  }

  private void injectState(Bundle savedInstanceState) {
    // Registers with whichever notifier is current, which onCreate has just made injector.
    OnViewChangedNotifier.registerOnViewChangedListener(((org.androidannotations.api.view.OnViewChangedListener) this));
    injectExtras();
  }

  /**
   * Assigns views and wires report, cancel and retry, then calls setupViews. Keep that call
   * last, since it uses these fields.
   */
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
    toolbar = ((Toolbar) finder.internalFindViewById(R.id.toolbar));
    contentView = finder.internalFindViewById(R.id.loaded_content);
    descriptionText = ((TextView) finder.internalFindViewById(R.id.description));
    footerText = ((TextView) finder.internalFindViewById(R.id.description_2));
    optionGroup = ((RadioGroup) finder.internalFindViewById(R.id.report_option_group));
    progressBar = ((ProgressBar) finder.internalFindViewById(R.id.loading_progress));
    errorLayout = ((LinearLayout) finder.internalFindViewById(R.id.error_layout));
    {
      // Each click target is wired only if its view exists in the layout. Report sends the checked
      // reason, cancel finishes the screen, and retry reloads the reasons.
      View view = (View) finder.internalFindViewById(R.id.report);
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
      View view = (View) finder.internalFindViewById(R.id.cancel);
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
      View view = (View) finder.internalFindViewById(R.id.retry);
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
    // Must follow all the assignments above, since setupViews uses the text views and
    // loadReportOptions uses the option group, progress bar and layouts.
    setupViews();
  }

  public static ReportActivityIntentBuilder builder(Context context) {
    return new ReportActivityIntentBuilder(context);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // onViewChanged resolves every view through this method, against the activity's content view.
    return findViewById(id);
  }

  public static class ReportActivityIntentBuilder
      extends org.androidannotations.api.builder.ActivityIntentBuilder<ReportActivityIntentBuilder>
  {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public ReportActivityIntentBuilder(Context context) {
      super(context, ReportActivity_.class);
    }

    /**
     * The three setters store boxed Long values under "qid", "aid" and "replyId". These are the
     * keys and types injectExtras reads back, and a setter that is never called leaves that id
     * null on the screen.
     */
    public ReportActivityIntentBuilder qid(Long qid) {
      super.extra("qid", qid);
      return this;
    }

    public ReportActivityIntentBuilder aid(Long aid) {
      super.extra("aid", aid);
      return this;
    }

    public ReportActivityIntentBuilder replyId(Long replyId) {
      super.extra("replyId", replyId);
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
