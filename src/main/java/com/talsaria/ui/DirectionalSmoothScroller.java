/*
 * A smooth scroller whose snap side can be flipped at run time, so the target item lines up with
 * the opposite edge when reversed is set.
 */
package com.talsaria.ui;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * A {@link LinearSmoothScroller} implementation which can smooth scroll to specified positions.
 */
public class DirectionalSmoothScroller extends LinearSmoothScroller {
    private boolean reversed;

    public void setReversed(final boolean reversed) {
        this.reversed = reversed;
    }

    public DirectionalSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getHorizontalSnapPreference() {
        // 1 and -1 are LinearSmoothScroller's SNAP_TO_END and SNAP_TO_START.
        return reversed ? -1 : 1;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return reversed ? -1 : 1;
    }
}
