/*
 * Binds the user's PictureStatus list into pictureitem rows through BaseQuickAdapter. Each row's
 * holder wraps its view in a PictureItemView, and convert passes every item to that view together
 * with one shared MY_ART draw source. setData swaps the backing list and redraws all rows.
 */
package com.norsalix.game.colorfy.activities.myart;

import android.view.View;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.game.colorfy.activities.items.BaseItemView;
import com.norsalix.game.colorfy.activities.items.PictureItemView;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.util.List;

public class MyArtsAdapter extends BaseQuickAdapter<PictureStatus, MyArtsAdapter.ViewHolder> {
    private Navigator.DrawSource source = new Navigator.DrawSource(Navigator.DrawSource.SourceType.MY_ART_SOURCE, null);

    public class ViewHolder extends BaseViewHolder {
        BaseItemView pictureHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each holder builds its PictureItemView once and fixes the red-dot flag here, turning
            // it on only when isArtRuntime is false.
            pictureHolder = new PictureItemView(itemView.getContext(), itemView);
            // update the pictrueHolder state
            pictureHolder.setHasRedDot(!AppUtil.isArtRuntime());
        }
    }

    @Override
    protected void convert(ViewHolder helper, PictureStatus item) {
        convertItem((ViewHolder) helper, (PictureStatus) item);
    }

    public MyArtsAdapter(List data) {
        super(R.layout.pictureitem, data);
    }

    protected void convertItem(ViewHolder helper, PictureStatus item) {
        helper.pictureHolder.bind(item, source);
    }

    public void setData(List<PictureStatus> sourceList) {
        // The list is stored by reference, not copied, so later edits to sourceList show up at the
        // next notify; notifyDataSetChanged rebinds every row.
        mData = sourceList;
        notifyDataSetChanged();
    }
}
