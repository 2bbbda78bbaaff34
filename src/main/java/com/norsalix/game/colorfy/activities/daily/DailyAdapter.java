/*
 * Binds the daily-challenge list of DailyEntry rows to three layouts (a month header, a grid
 * picture cell and a wide today cell) through the BaseQuickAdapter multi-item mechanism. Each
 * entry's getItemType value picks the layout registered in the constructor. When a holder is
 * created, createItemViewHolder turns that view type back into an ItemType and builds the matching
 * helper inside the ViewHolder once. On each bind, bindItem reads the holder's view type and
 * forwards the entry's picture or month to that helper, so a holder only calls the helper built
 * for its own type.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.view.View;
import android.view.ViewGroup;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.game.colorfy.activities.daily.DailyEntry.ItemType;
import com.norsalix.game.colorfy.activities.items.BaseItemView;
import com.norsalix.game.colorfy.activities.items.PictureItemView;
import com.norsalix.game.colorfy.activities.navigation.Navigator.DrawSource;
import com.norsalix.game.colorfy.activities.navigation.Navigator.DrawSource.SourceType;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeWeek;

import java.util.List;

public class DailyAdapter extends BaseMultiItemQuickAdapter<DailyEntry, DailyAdapter.ViewHolder> {

    /**
     * Created once in the constructor with the DAILY_CHANGE type and no extra payload, then passed
     * to each picture cell bind.
     */
    private DrawSource source;

    /**
     * The list goes to the base adapter as its data, and its elements must be DailyEntry because
     * convert casts them. Each addItemType call maps an ItemType value to a layout, and AD gets no
     * layout here.
     */
    public DailyAdapter(List data) {
        super(data);
        addItemType(DailyEntry.ItemType.MONTH.getValue(), R.layout.daily_month_layout);
        addItemType(DailyEntry.ItemType.PICTURE_ITEM.getValue(), R.layout.pictureitem);
        addItemType(DailyEntry.ItemType.TODAY_ITEM.getValue(), R.layout.daily_today_item);
        source = new DrawSource(SourceType.DAILY_CHANGE, null);
    }

    @Override
    protected void convert(ViewHolder helper, DailyEntry item) {
        bindItem((ViewHolder) helper, (DailyEntry) item);
    }

    /**
     * Replaces the backing list reference directly rather than copying it, then redraws every row,
     * so later changes to the passed list are seen by the adapter.
     */
    public void setData(List<DailyEntry> data) {
        super.mData = data;
        notifyDataSetChanged();
    }

    protected void bindItem(ViewHolder helper, DailyEntry item) {
        // The branch follows the view type fixed at creation, not item.getType(), and the two
        // agree because the base adapter takes the view type from getItemType. Only values 1 to 4
        // map to a type; any other makes fromValue return null, and switching on null throws a
        // NullPointerException.
        ItemType type = ItemType.fromValue(helper.getItemViewType());
        switch (type) {
            case PICTURE_ITEM:
                helper.bindPicture(item.getPicture(), source);
                break;
            case MONTH:
                helper.bindMonth(item.getMonth());
                break;
            case TODAY_ITEM:
                helper.bindToday(item.getPicture());
                break;
            default:
                break;
        }
    }

    @Override
    protected ViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    protected ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The base class inflates the layout registered for viewType. setItemType must run here,
        // before any bind, because the bind methods call the helper it creates.
        ViewHolder holder = (ViewHolder) super.onCreateDefViewHolder(parent, viewType);
        holder.setItemType(ItemType.fromValue(viewType));
        return holder;
    }

    /**
     * Wraps one row view and owns one helper chosen by its item type; the other two helper fields
     * stay null for the holder's life.
     */
    public class ViewHolder extends BaseViewHolder {

        View rootView;
        private ItemType itemType;
        private DailyMonthHolder monthHolder;
        private BaseItemView pictureHolder;
        private TodayViewHolder todayHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        public void setItemType(ItemType itemType) {
            this.itemType = itemType;
            switch (itemType) {
                case PICTURE_ITEM:
                    // Picture cells get their daily, red dot and selected flags turned on once per
                    // holder, not on each bind.
                    pictureHolder = new PictureItemView(itemView.getContext(), itemView);
                    pictureHolder.setShowDaily(true);
                    pictureHolder.setShowRedDotB(true);
                    pictureHolder.setSelected(true);
                    break;
                case MONTH:
                    monthHolder = new DailyMonthHolder(rootView);
                    break;
                case TODAY_ITEM:
                    // TodayViewHolder shows its dot only when this flag is set and the bound
                    // picture is new.
                    todayHolder = new TodayViewHolder(itemView.getContext(), itemView);
                    todayHolder.setShowRedDotB(true);
                    break;
                default:
                    break;
            }
        }

        public void bindPicture(PictureStatus picture, DrawSource source) {
            pictureHolder.bind(picture, source);
        }

        public void bindMonth(DailyChallengeWeek month) {
            monthHolder.bindMonth(month);
        }

        public void bindToday(PictureStatus picture) {
            todayHolder.bind(picture, source);
        }
    }
}
