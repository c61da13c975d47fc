/*
 * The concrete top-screen activity: it reads the launch extras into TopActivity's fields, sets the
 * layout, binds views and click handlers, and then hands over to setupMenuList. In onCreate it
 * swaps in its own OnViewChangedNotifier while init_ registers itself, runs the parent onCreate,
 * restores the old notifier, and only then calls setContentView. That setContentView override
 * notifies onViewChanged. onViewChanged looks up every view by id before calling setupMenuList, so
 * the parent's setup sees bound fields. The nested IntentBuilder writes the same extra keys that
 * readExtras reads.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.TutorialGridContentsBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;

public final class TopActivity_
  extends TopActivity
  implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public TopActivity_()
  {
  }
  
  /**
   * Registers with whichever notifier is current, which onCreate has just set to this activity's
   * own.
   */
  private void init_(Bundle bundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    readExtras();
  }
  
  /**
   * Only keys present in the extras overwrite fields; absent keys keep the defaults from
   * TopActivity. With no extras at all, all four fields stay untouched.
   */
  private void readExtras()
  {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null)
    {
      if (extras_.containsKey("finishMode")) {
        this.finishMode = extras_.getBoolean("finishMode");
      }
      if (extras_.containsKey("registHomeCategoryList")) {
        this.homeCategoryList = extras_.getParcelableArrayList("registHomeCategoryList");
      }
      if (extras_.containsKey("chromeTabSet")) {
        this.chromeTabs = ((HashMap)extras_.getSerializable("chromeTabSet"));
      }
      if (extras_.containsKey("currentIndex")) {
        this.currentIndex = extras_.getInt("currentIndex");
      }
    }
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  /**
   * Entry point for launching this screen with typed extras.
   */
  public static IntentBuilder intent(Context context)
  {
    return new IntentBuilder(context);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The swap makes init_'s registration land on onViewChangedNotifier_; the previous notifier is
    // put back right after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after super.onCreate, so preferences already exists when the resulting onViewChanged
    // runs setupMenuList.
    setContentView(R.layout.activity_top);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The notice item is captured before super runs, because TopActivity's version sets its icon
    // through optionsMenuItem.
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_top, menu);
    this.optionsMenuItem = menu.findItem(R.id.action_notice);
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The toolbar home button toggles the drawer and the notice item opens notices; any other item
    // goes to the parent.
    switch (item.getItemId())
    {
    case android.R.id.home: 
      openMenu(item);
      return true;
    case R.id.action_notice: 
      openNotice();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Every setContentView variant notifies, so views are bound whichever form is used.
   */
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }
  
  @Override
  public void setIntent(Intent newIntent)
  {
    // Re-reads the extras from the new intent; setupMenuList is not run again here.
    super.setIntent(newIntent);
    readExtras();
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }
  
  /**
   * Views absent from the layout come back null, and the null checks skip their listeners. Both
   * the search field and the search box open search.
   */
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews hasViews)
  {
    this.drawerLayout = ((DrawerLayout)hasViews.internalFindViewById(R.id.drawer_layout));
    this.navigationDrawer = ((NavigationDrawerView)hasViews.internalFindViewById(R.id.navigation_view));
    this.coordinatorLayout = ((CoordinatorLayout)hasViews.internalFindViewById(R.id.top_coordinator));
    this.toolbar = ((Toolbar)hasViews.internalFindViewById(R.id.top_toolbar));
    this.voiceButton = ((ImageButton)hasViews.internalFindViewById(R.id.top_voice_button));
    this.viewPager = ((ViewPager)hasViews.internalFindViewById(R.id.top_view_pager));
    this.tabLayout = ((TabLayout)hasViews.internalFindViewById(R.id.top_tab_layout));
    this.floatingButton = ((FloatingActionButton)hasViews.internalFindViewById(R.id.top_post_button));
    this.adContainer = ((FrameLayout)hasViews.internalFindViewById(R.id.top_ad_container));
    View view_search = hasViews.internalFindViewById(R.id.search_input);
    View view_search_box = hasViews.internalFindViewById(R.id.top_search_box);
    View view_list_setting = hasViews.internalFindViewById(R.id.top_tab_setting);
    if (this.floatingButton != null) {
      this.floatingButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          TopActivity_.this.openPostWithLogin();
        }
      });
    }
    if (view_search != null) {
      view_search.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          TopActivity_.this.openSearch();
        }
      });
    }
    if (view_search_box != null) {
      view_search_box.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          TopActivity_.this.openSearch();
        }
      });
    }
    if (view_list_setting != null) {
      view_list_setting.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          TopActivity_.this.openHomeSetting();
        }
      });
    }
    if (this.voiceButton != null) {
      this.voiceButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          TopActivity_.this.startVoiceSearch();
        }
      });
    }
    // Called last, so every view field above is assigned before setup uses it.
    setupMenuList();
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }
  
  /**
   * Each setter stores its value under the key that readExtras checks.
   */
  public static class IntentBuilder
    extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder>
  {
    private androidx.fragment.app.Fragment supportFragment;
    private android.app.Fragment fragment;
    
    public IntentBuilder(Context context)
    {
      super(context, TopActivity_.class);
    }
    
    /**
     * Starts from the support fragment if one is set, then the platform fragment, then the
     * activity. A non-activity context can only start without a result, so the request code is
     * dropped there.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null) {
        this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
      } else if (this.context instanceof Activity) {
        ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
      } else {
        this.context.startActivity(this.intent, this.lastOptions);
      }
      return new PostActivityStarter(this.context);
    }
    
    public IntentBuilder setFinishMode(boolean finishMode)
    {
      super.extra("finishMode", finishMode);
      return this;
    }
    
    public IntentBuilder setHomeCategoryList(ArrayList<TutorialGridContentsBean> homeCategoryList)
    {
      super.extra("registHomeCategoryList", homeCategoryList);
      return this;
    }
    
    public IntentBuilder setChromeTabs(HashMap<String, String> chromeTabs)
    {
      super.extra("chromeTabSet", chromeTabs);
      return this;
    }
    
    public IntentBuilder setCurrentIndex(int currentIndex)
    {
      super.extra("currentIndex", currentIndex);
      return this;
    }
  }
}
