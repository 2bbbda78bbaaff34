/*
 * A linear layout manager that sends every smooth scroll through one reusable
 * DirectionalSmoothScroller, so callers can flip its snap side, and the scroll speed is scaled by
 * screen density.
 */
package com.talsaria.ui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    private DirectionalSmoothScroller scroller;

    public void setSmoothScrollReversed(final boolean reversed) {
        scroller.setReversed(reversed);
    }

    public SmoothScrollLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initScroller(context);
    }

    private void initScroller(final Context context) {
        scroller = new DirectionalSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(final int targetPosition) {
                // The scroller asks the layout manager which way the target lies, because it holds
                // no layout state of its own.
                return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 400 dpi this is 0.5, so a 1000-pixel scroll takes
                // about 500 ms.
                return 200f / displayMetrics.densityDpi;
            }
        };
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        // The same scroller instance is retargeted and restarted on each call.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
