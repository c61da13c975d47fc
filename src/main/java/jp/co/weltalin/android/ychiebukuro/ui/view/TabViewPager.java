/*
 * ViewPager whose touch paging depends on two flags, while page changes made from code through
 * setCurrentItem still go through.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPagerをタッチしてスワイプするかどうかを統制するクラス
 */
public class TabViewPager extends ViewPager {
  /** trueの場合、タッチによるページめくりを許可する */
  private boolean changeable;
  /** trueの場合、スワイプによるページめくりを出来ないようにtrue */
  boolean swipeHold = false;

  public TabViewPager(Context context) {
    super(context);
  }

  public TabViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Both touch hooks pass the event on to ViewPager only when swipeHold is false and changeable is
   * true; otherwise they return false and no drag starts. changeable starts false, so touch paging
   * stays off until setChangeableTab(true) is called.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return !swipeHold && changeable && super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return !swipeHold && changeable && super.onTouchEvent(ev);
  }

  public void setChangeableTab(boolean changeable) {
    this.changeable = changeable;
  }

  public void setSwipeHold(boolean swipeHold) {
    this.swipeHold = swipeHold;
  }
}
