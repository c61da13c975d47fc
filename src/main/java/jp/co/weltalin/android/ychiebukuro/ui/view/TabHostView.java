/*
 * Pairs a TabHost tab strip with a TabViewPager so that tapping a tab and swiping a page stay in
 * step, and slides an indicator view under the selected tab. populateTabs builds one tab per
 * adapter page and uses the page index as the tab id, so the tab-change listener can parse the id
 * back into a pager position. PageListener sends pager movement back to the tab host and resizes
 * the indicator. The view fields stay null until a subclass binds them after inflation, so the
 * setup methods must run after that. lock and unlock turn tab taps and touch paging off and on
 * together.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.fragment.ActionListener;
import jp.co.weltalin.android.ychiebukuro.list.adapter.ViewPagerAdapter;

public class TabHostView extends FrameLayout {
  TabHost tabHost;
  TabWidget tabWidget;
  View indicator;
  TabViewPager viewPager;

  public TabHostView(Context context) {
    super(context);
  }

  public TabHostView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TabHostView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Every public method here reads the bound view fields, so calling one before the layout is
   * inflated and bound throws NullPointerException.
   */
  public void setup(FragmentManager fm, List<ViewPagerAdapter.PagerContent> contents) {
    populateTabs(fm, contents);
  }

  /**
   * The selection is applied only after the tabs exist. The tab-change listener then moves the
   * pager to the same index.
   */
  public void setupWithSelection(FragmentManager fm, List<ViewPagerAdapter.PagerContent> contents, int selected) {
    populateTabs(fm, contents);
    View tab = viewPager.getChildAt(viewPager.getCurrentItem());
    tabHost.setCurrentTab(selected);
  }

  private void populateTabs(FragmentManager fm, List<ViewPagerAdapter.PagerContent> contents) {
    final ViewPagerAdapter adapter = new ViewPagerAdapter(fm, contents);
    // tabHost.setup() has to run before any addTab call.
    tabHost.setup();
    // Tab ids are the decimal page index, such as "2", so parsing the id gives the pager position
    // directly.
    tabHost.setOnTabChangedListener(tabId -> viewPager.setCurrentItem(Integer.parseInt(tabId)));
    // Builds one tab per adapter page, labelled with that page's title. Every spec points at the
    // shared tabcontent frame, because the pager, not the tab host, shows the page bodies.
    for (int i = 0, size = adapter.getCount(); i < size; i++) {
      TextView indicator = (TextView) LayoutInflater.from(getContext())
          .inflate(R.layout.item_tab_host_indicator, tabWidget, false);
      indicator.setText(adapter.getPageTitle(i));
      tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(indicator).setContent(android.R.id.tabcontent));
    }
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(new PageListener());
  }

  public int getCurrentItem() {
    return viewPager.getCurrentItem();
  }

  /**
   * Returns null if the pager or its adapter is not set yet, or if the current page has no title.
   */
  public String getCurrentTabTitle() {
    String currentTitle = null;
    if (viewPager != null && viewPager.getAdapter() != null) {
      final CharSequence title = viewPager.getAdapter().getPageTitle(getCurrentItem());
      if (title != null) {
        currentTitle = title.toString();
      }
    }
    return currentTitle;
  }

  public void setCurrentTab(int position) {
    tabHost.setCurrentTab(position);
  }

  public void setIndicatorColor(int color) {
    indicator.setBackgroundResource(color);
  }

  /**
   * Hiding the tabs also hides the bottom border and the indicator, and sets swipeHold so the
   * pager ignores touch. unlock then always resets changeable, so afterwards swipeHold alone
   * decides touch paging. For example, setTabVisibility(false) leaves the pager unswipeable even
   * though unlock has run.
   */
  public void setTabVisibility(boolean visible) {
    findViewById(R.id.tabBorderBottom).setVisibility(visible ? VISIBLE : GONE);
    tabHost.setVisibility(visible ? VISIBLE : GONE);
    indicator.setVisibility(visible ? VISIBLE : GONE);
    viewPager.setSwipeHold(!visible);
    unlock();
  }

  /**
   * Only touch input is blocked. setCurrentTab and setCurrentItem still change pages from code.
   */
  public void lock() {
    tabWidget.setEnabled(false);
    viewPager.setChangeableTab(false);
  }

  public void unlock() {
    tabWidget.setEnabled(true);
    viewPager.setChangeableTab(true);
  }

  /**
   * Tracks the pager's scroll state so that onPageSelected snaps the indicator only when no drag
   * or settle is running. While a swipe is in progress, onPageScrolled already moves the indicator
   * frame by frame.
   */
  private class PageListener implements ViewPager.OnPageChangeListener {
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    public void onPageScrollStateChanged(int state) {
      scrollState = state;
    }

    @Override
    public void onPageSelected(int position) {
      if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
        updateIndicator(position, 0f);
      }
      // Mirrors a swiped page back to the tab host so the highlighted tab matches the page.
      tabHost.setCurrentTab(position);

      // After each page change, the fragment at the new position gets onAction when it implements
      // ActionListener.
      if (viewPager != null && viewPager.getAdapter() instanceof ViewPagerAdapter) {
        Fragment f = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(getCurrentItem());
        if (f instanceof ActionListener) {
          ((ActionListener) f).onAction();
        }
      }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      updateIndicator(position, positionOffset);
    }

    /**
     * Interpolates between the current tab and the next one. For example, a tab with left 0 and
     * width 100, a next tab of width 140 and offset 0.5 give width 50+70=120 and margin 0+50=50.
     * On the last tab, the next width equals the current width, so only the margin moves.
     */
    private void updateIndicator(int position, float positionOffset) {
      final View selectedTab = tabWidget.getChildAt(position);
      final View nextTab = position == tabWidget.getChildCount() - 1 ? null : tabWidget.getChildAt(position + 1);

      final int left = selectedTab.getLeft();
      final int selectedWidth = selectedTab.getWidth();
      final int nextWidth = nextTab == null ? selectedWidth : nextTab.getWidth();

      final int width = (int) (selectedWidth * (1 - positionOffset) + nextWidth * positionOffset);
      final int marginLeft = (int) (left + selectedWidth * positionOffset);

      // The cast requires the indicator's parent layout to be a LinearLayout.
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
      params.width = width;
      params.setMargins(marginLeft, 0, 0, 0);
      indicator.setLayoutParams(params);
    }
  }
}
