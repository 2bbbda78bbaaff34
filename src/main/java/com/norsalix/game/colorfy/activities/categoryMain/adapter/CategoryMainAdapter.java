/*
 * Binds a list of PictureStatus items into picture cells, each drawn by a PictureItemView together
 * with the adapter's current draw source. setPicturesWithFilter swaps both the list and the source
 * in one call, and each cell shows the "new" marker.
 */
package com.norsalix.game.colorfy.activities.categoryMain.adapter;

import android.view.View;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.game.colorfy.activities.items.PictureItemView;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.util.List;

public class CategoryMainAdapter extends BaseQuickAdapter<PictureStatus, CategoryMainAdapter.ViewHolder> {

    /**
     * Draw source passed to every cell; starts as the whole gallery until setPicturesWithFilter
     * replaces it.
     */
    private Navigator.DrawSource filter = new Navigator.DrawSource(Navigator.DrawSource.SourceType.GALLERY_ALL, null);

    public CategoryMainAdapter(List data) {
        super(R.layout.pictureitem, data);
    }

    @Override
    protected void convert(ViewHolder helper, PictureStatus item) {
        bindPicture((ViewHolder) helper, (PictureStatus) item);
    }

    protected void bindPicture(ViewHolder holder, PictureStatus picture) {
        holder.thumbnail.bind(picture, filter);
    }

    public void setPictures(List<PictureStatus> pictures) {
        // Keeps the caller's list by reference, so the caller must not change it afterward without
        // notifying the adapter.
        this.mData = pictures;
        notifyDataSetChanged();
    }

    public void setPicturesWithFilter(List<PictureStatus> pictures, Navigator.DrawSource filter) {
        // The rebind that notifyDataSetChanged requests runs on a later layout pass, by the time
        // filter already holds the new source.
        setPictures(pictures);
        this.filter = filter;
    }

    public class ViewHolder extends BaseViewHolder {
        PictureItemView thumbnail;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = new PictureItemView(itemView.getContext(), itemView);
            thumbnail.setShowNew(true);
        }
    }
}
