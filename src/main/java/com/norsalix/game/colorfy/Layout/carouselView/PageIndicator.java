/*
 * Builds a row of equally sized dot ImageViews inside a LinearLayout, one dot per page. setCount
 * stores the page count and then calls createDots, which builds the dots only once. The dot size
 * depends on whether the screen is large.
 */
package com.norsalix.game.colorfy.Layout.carouselView;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsalix.game.colorfy.framework.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class PageIndicator
{
    /**
     * Dot diameters in dp, chosen by screen size; they are public and static, so changing them
     * affects every indicator built afterwards.
     */
    public static int smallDotSize = 6;
    public static int largeDotSize = 9;

    private int count;
    private List<ImageView> dots = new ArrayList<>();
    private LinearLayout container = new LinearLayout(com.tormerio.app.framework.AppContext.getContext());

    public void setCount(int count)
    {
        this.count = count;
        createDots();
    }

    private void createDots()
    {
        // Once dots exist, later setCount calls change count but do not rebuild the dots. If the
        // first count was zero, no dots were made, so a later call still builds them.
        if (dots.size() > 0)
        {
            return;
        }

        // On a large screen the 9 dp size goes through dpToPx, and the cast to int drops any
        // fractional pixel.
        int dotSize = (int) AppUtil.dpToPx(AppUtil.isLargeScreen() ? largeDotSize : smallDotSize);
        int margin = (int) AppUtil.dpToPx(5);
        for (int i = 0; i < count; i++)
        {
            ImageView dot = new ImageView(com.tormerio.app.framework.AppContext.getContext());
            dots.add(dot);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Each dot gets 5 dp on both sides, so neighbouring dots sit 10 dp apart.
            layoutParams.rightMargin = margin;
            layoutParams.leftMargin = margin;
            dot.setLayoutParams(layoutParams);
            container.addView(dot);
        }
    }
}
