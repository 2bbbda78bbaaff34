/*
 * Binds LocalizedValue tags into text cells and marks the one at selectedPosition. Each cell
 * stacks a normal and a bold copy of the same label and toggles which copy is visible, and on the
 * ART runtime it also shows an indicator view under the selected tag.
 */
package com.norsalix.game.colorfy.activities.categoryMain.adapter;

import android.view.View;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.LocalizedValue;

import java.util.List;

public class TagRecyclerAdapter extends BaseQuickAdapter {

    /**
     * Starts at 0, so the first tag is marked selected before any tap.
     */
    private int selectedPosition = 0;

    public TagRecyclerAdapter(List data) {
        super(R.layout.item_tag_text, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindTag(helper, (LocalizedValue) item);
    }

    /**
     * Only stores the value; cells already on screen keep their old look until the caller asks the
     * adapter to rebind them.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Both copies get the same text and the hidden one is INVISIBLE rather than GONE, so switching
     * the selection swaps the weight without changing the cell's size. Outside ART the indicator's
     * visibility is never changed here.
     */
    protected void bindTag(BaseViewHolder holder, LocalizedValue tag) {
        TextView normal = holder.getView(R.id.tv_normal);
        TextView bold = holder.getView(R.id.tv_bold);
        View selectedIndicator = holder.getView(R.id.view_selected);
        String text = tag.text;
        normal.setText(text);
        bold.setText(text);
        if (AppUtil.isArtRuntime()) {
            // Compares against the holder's adapter position, so the mark follows the stored index
            // and not the tag's content.
            boolean isSelected = selectedPosition == holder.getAdapterPosition();
            if (isSelected) {
                bold.setVisibility(View.VISIBLE);
                normal.setVisibility(View.INVISIBLE);
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                bold.setVisibility(View.INVISIBLE);
                normal.setVisibility(View.VISIBLE);
                selectedIndicator.setVisibility(View.INVISIBLE);
            }
        } else {
            boolean isSelected = selectedPosition == holder.getAdapterPosition();
            if (isSelected) {
                bold.setVisibility(View.VISIBLE);
                normal.setVisibility(View.INVISIBLE);
            } else {
                bold.setVisibility(View.INVISIBLE);
                normal.setVisibility(View.VISIBLE);
            }
        }
    }

}
