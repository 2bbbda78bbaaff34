/*
 * Offsets grid items in a RecyclerView that begins with header items. After the headers, each
 * item's column is found from its position, and it gets a border-width offset: the first column
 * shifts right and the other columns shift left, while every grid item also moves up onto the row
 * above.
 */
package com.norsalix.game.colorfy.activities.myart;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tormerio.app.framework.AppContext;
import com.art.color.number.coloring.book.R;

/**
 * ItemDecoration that shifts grid items by the border width,
 * leaving the header items with the default offsets.
 */
public class ArtGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int edgeSpacing = AppContext.getContext().getResources()
            .getDimensionPixelSize(R.dimen.back_border_width);
    private int headerCount ;
    private int spanCount;

    public ArtGridItemDecoration(int headerCount, int spanCount) {
        this.headerCount = headerCount;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view that is being removed can report NO_POSITION (-1), which falls into the header
        // branch.
        int adapterPos = parent.getChildViewHolder(view).getAdapterPosition();
        // pos counts from the first grid item, so the headers do not shift the columns; with 1
        // header and 3 spans, adapter position 4 is pos 3, which is column 0.
        int pos = adapterPos - headerCount;
        if(adapterPos < headerCount) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        boolean isFirst = pos % spanCount == 0;
        if (isFirst) {
            outRect.left = edgeSpacing;
            outRect.right = -edgeSpacing;
        } else {
            outRect.left = -edgeSpacing;
            outRect.right = edgeSpacing;
        }
        // A negative top pulls each grid item up by the border width, overlapping the row above
        // it.
        outRect.top = -edgeSpacing;
        outRect.bottom = 0;
    }
}
