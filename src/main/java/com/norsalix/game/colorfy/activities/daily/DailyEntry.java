/*
 * Describes one row of the daily list: a month header carrying a DailyChallengeWeek, a grid
 * picture with its running index, or a wide today picture, with the constructor used fixing the
 * type. The adapter reads getItemType to pick a layout, and the fragment reads getSpanSize to size
 * the row in its 2-column grid. The spacing decoration uses getIndex parity to tell the two
 * columns apart.
 */
package com.norsalix.game.colorfy.activities.daily;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeWeek;

public class DailyEntry implements MultiItemEntity {

    private ItemType type;
    private PictureStatus picture;
    private DailyChallengeWeek month;
    private int index;

    public DailyEntry(DailyChallengeWeek month) {
        type = ItemType.MONTH;
        this.month = month;
    }

    /**
     * index counts pictures within one week section from 0, so index 0 lands in the first column
     * right after the full-width header, index 1 in the second, and so on.
     */
    public DailyEntry(PictureStatus picture, int index) {
        this.type = ItemType.PICTURE_ITEM;
        this.picture = picture;
        this.index = index;
    }

    public DailyEntry(PictureStatus picture) {
        this.type = ItemType.TODAY_ITEM;
        this.picture = picture;
    }

    public PictureStatus getPicture() {
        return picture;
    }

    public DailyChallengeWeek getMonth() {
        return month;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Spans are out of a 2-column grid: pictures fill half a row, while month headers and today
     * items fill the whole row. AD has no case and falls to the default of 0.
     */
    public int getSpanSize() {
        switch (type) {
            case PICTURE_ITEM:
                return 1;
            case MONTH:
            case TODAY_ITEM:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public int getItemType() {
        return type.getValue();
    }

    public ItemType getType() {
        return type;
    }

    public enum ItemType {
        AD(1), MONTH(2), PICTURE_ITEM(3),TODAY_ITEM(4);
        int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Inverse of getValue; any value other than 1 to 4 returns null.
         */
        public static ItemType fromValue(int value) {
            switch (value) {
                case 1:
                    return AD;
                case 2:
                    return MONTH;
                case 3:
                    return PICTURE_ITEM;
                case 4:
                    return TODAY_ITEM;
                default:
                    return null;
            }
        }
    }
}
