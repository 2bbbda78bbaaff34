/*
 * A pager adapter that fakes an endless loop by reporting a huge page count and mapping each page
 * back into the fixed view list by remainder, so the same View objects are reused on every lap.
 */
package com.talsaria.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LoopPagerAdapter extends PagerAdapter {
  private List<View> views;
  private int count;

  public LoopPagerAdapter(List<View> views) {
    this.views = views;
    this.count = views.size();
  }

  @Override
  public int getCount() {
    if (views == null || views.size() == 0) {
      return 0;
    }
    return Integer.MAX_VALUE;
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == arg1;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    position = getRealPosition(position);

    View view = views.get(position);

    // A View can have only one parent, so one left attached from an earlier lap is detached before
    // it is added again.
    if (view.getParent() != null) {
      container.removeView(view);
    }
    container.addView(view);
    return view;
  }

  private int getRealPosition(int position) {
    if (count == 0) {
      return 0;
    }
    // With 3 views, page 7 maps to view 1.
    return position % count;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
  }
}
