/*
 * A ViewPager subclass whose two constructors pass their arguments to the superclass and then call
 * the shared init method.
 */
package com.norsalix.game.colorfy.Layout.carouselView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CarouselViewPager extends ViewPager
{
    private float lastX = 0;
    private float lastY = 0;
    private float swipeThreshold = 5;

    public CarouselViewPager(Context context)
    {
        super(context);
        init();
    }

    /**
     * Constructor used when the pager is inflated from a layout; it calls init as well, so both
     * creation paths get the same setup.
     */
    public CarouselViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {

    }
}
