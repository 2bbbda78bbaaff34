/*
 * Subclasses ViewPager only to give layouts a named type; it keeps the inflation constructor and
 * changes no paging behaviour.
 */
package com.norsalix.game.colorfy.activities.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of MainActivity's tabs (main_activity.xml).
 */
public class MainViewPager extends ViewPager {

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
