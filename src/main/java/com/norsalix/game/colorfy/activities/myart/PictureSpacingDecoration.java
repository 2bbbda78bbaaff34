/*
 * Spaces items in a picture grid. The gap is a fixed fraction of the screen width, larger on large
 * screens; the first column gets the full gap on its left, the second column gets it on its right,
 * and every other side gets a quarter.
 */
package com.norsalix.game.colorfy.activities.myart;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsalix.game.colorfy.framework.utils.AppUtil;

public class PictureSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public PictureSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
        // On a 1080 px wide screen the small-screen factor gives 50 px of spacing, so inner sides
        // get 12 px.
        if (AppUtil.isLargeScreen()) {
            spacing = (int) (AppUtil.getScreenWidth() * 0.0556640625);
        } else {
            spacing = (int) (AppUtil.getScreenWidth() * 0.04666666666666667); //28 / 600
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // column holds the adapter position, and modulo spanCount turns it into a column: position
        // 5 with 2 spans is column 1, which gets the full gap on its right.
        int column = parent.getChildAdapterPosition(view);
        int left = spacing / 4;
        int right = spacing / 4;
        int top = spacing / 4;
        int bottom = spacing / 4;

        if (column % spanCount == 0) { // left side
            left = spacing;
            right = spacing / 4;
        } else if (column % spanCount == 1) {// second column
            left = spacing / 4;
            right = spacing;
        }
        outRect.top = top;
        outRect.bottom = bottom;
        outRect.left = left;
        outRect.right = right;
    }
}
