/*
 * Sets the spacing around level grid cells by mapping each child's adapter position, minus the
 * adapter's headers, to an entry in the LevelItem list given at construction. Pictures get small
 * opposite left and right insets depending on their column. Entries of the banner type get a top
 * margin from resources. Headers, footers and other entries keep the default offsets.
 */
package com.norsalix.game.colorfy.activities.level;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.art.color.number.coloring.book.R;
import com.tormerio.app.framework.AppContext;

import java.util.List;

public class LevelSpacingDecoration extends RecyclerView.ItemDecoration {
    private List<LevelItem> items;
    private int topSpacing;
    private int sideSpacing;
    private int middleSpacing;
    private int bottomSpacing;
    private int topBannerPadding;
    private int adTopMargin;

    public LevelSpacingDecoration(List<LevelItem> items, int topSpacing, int sideSpacing, int middleSpacing, int bottomSpacing) {
        this.items = items;
        this.topSpacing = topSpacing;
        this.sideSpacing = sideSpacing;
        this.middleSpacing = middleSpacing;
        this.bottomSpacing = bottomSpacing;
        // Both margins are read once from resources, in pixels, when the decoration is built.
        topBannerPadding = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.home_top_banner_padding);
        adTopMargin = AppContext.getContext().getResources().getDimensionPixelOffset(R.dimen.home_ad_top_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPosition = parent.getChildViewHolder(view).getAdapterPosition();
        // Adapter position 0 gets only the -2 top inset, before any header or item-type check.
        if (adapterPosition == 0) {
            outRect.top = -2;
            return;
        }
        int headerLayoutCount = ((LevelMainAdapter) parent.getAdapter()).getHeaderLayoutCount();
        if (adapterPosition < headerLayoutCount) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        // Positions past the list belong to footers such as the end notice and links.
        int position = adapterPosition - headerLayoutCount;
        if (position >= items.size()) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        LevelItem item = items.get(position);
        switch (item.getItemType()) {
            // LevelItem.BANNER has the same value as AD, so banners take this branch.
            case LevelItem.AD:
                outRect.top = adTopMargin;
                break;
            case LevelItem.ITEM:
                // The column comes from the picture's index within its group; even indexes sit on
                // the left.
                if (isLeftColumn(item)) {
                    outRect.left = 1;
                    outRect.right = -1;
                } else {
                    outRect.left = -1;
                    outRect.right = 1;
                }
                outRect.top = -2;
                outRect.bottom = 0;
                break;
            default:
                super.getItemOffsets(outRect, view, parent, state);
        }
    }

    private boolean isLeftColumn(LevelItem item) {
        return item.getPosition() % 2 == 0;
    }
}
