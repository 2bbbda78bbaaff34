/*
 * Sets per-row offsets for the daily grid. For each child it maps the adapter position past any
 * header views to an index in items, and only picture cells get custom offsets: 1 px on one side
 * and -1 px on the other by getIndex parity, -2 px on top, and edgeSpacing below the last row.
 * Other row types, header views and positions past the list keep the default offsets.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsalix.game.colorfy.framework.utils.AppUtil;

import java.util.List;

public class DailySpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * 40 dp converted to pixels once per decoration instance.
     */
    private final int edgeSpacing = (int) AppUtil.dpToPx(40);

    private int columnSpacing;
    private int rowSpacing;
    private int topSpacing;
    private int bottomSpacing;
    /**
     * The list given at construction; the fragment builds a new decoration whenever it replaces
     * its list.
     */
    private List<com.norsalix.game.colorfy.activities.daily.DailyEntry> items;

    public DailySpacingDecoration(List<com.norsalix.game.colorfy.activities.daily.DailyEntry> items, int columnSpacing, int rowSpacing, int topSpacing, int bottomSpacing) {
        this.items = items;
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int viewHolderPos = viewHolder.getAdapterPosition();
        // The cast requires the RecyclerView's adapter to be a DailyAdapter.
        int headerCount = ((DailyAdapter) parent.getAdapter()).getHeaderLayoutCount();
        if (viewHolderPos < headerCount) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        // For example, with one header view, adapter position 3 reads items[2].
        int position = viewHolderPos - headerCount;
        if (position >= items.size()) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        com.norsalix.game.colorfy.activities.daily.DailyEntry item = items.get(position);
        switch (item.getType()) {
            case PICTURE_ITEM:
                boolean isEvenColumn = isEvenColumn(item);
                if (isEvenColumn) {
                    outRect.left = 1;
                    outRect.right = -1;
                } else {
                    outRect.left = -1;
                    outRect.right = 1;
                }
                outRect.top = -2;
                outRect.bottom = 0;

                // Extra bottom space for the pictures in the last row.
                if (position == items.size() - 1 || (position == items.size() - 2 && isEvenColumn)) {
                    // For example, if the last section holds indices 0 to 7, the items at index 6
                    // and 7 both get it; if it holds 0 to 6, the one before last has odd index 5,
                    // so only the last does.
                    outRect.bottom = edgeSpacing;
                }
                break;
            case MONTH:
            case TODAY_ITEM:
            case AD:
            default:
                super.getItemOffsets(outRect, view, parent, state);
                break;
        }
    }

    private boolean isEvenColumn(com.norsalix.game.colorfy.activities.daily.DailyEntry item) {
        // Parity can stand for the column because each section's numbering starts at 0 right after
        // a full-width header.
        boolean isEvenColumn = item.getIndex() % 2 == 0;
        return isEvenColumn;
    }
}
