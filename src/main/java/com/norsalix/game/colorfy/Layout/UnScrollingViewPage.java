package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that a swipe does not turn; only setCurrentItem does (the guide's pages, dialog_tutorial.xml).
 */
public class UnScrollingViewPage extends ViewPager {

    public UnScrollingViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
