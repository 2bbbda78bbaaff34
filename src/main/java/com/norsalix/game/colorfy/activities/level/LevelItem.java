/*
 * Holds one entry of the levels grid: a level title, a picture with its index inside its group, or
 * a banner, plus the span it takes in the two-column grid.
 */
package com.norsalix.game.colorfy.activities.level;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.model.PictureStatus;

public class LevelItem implements MultiItemEntity {
    private int itemType;
    private PictureStatus picture;
    private int level;
    private int position;
    private int sectionIndex;

    public LevelItem(int type) {
        itemType = type;
    }

    public LevelItem(PictureStatus picture, int position) {
        this.itemType = ITEM;
        this.picture = picture;
        this.position = position;
    }

    /**
     * The second argument becomes sectionIndex; LevelFragment passes the first picture's paint
     * count.
     */
    public LevelItem(int level, int sectionIndex) {
        this.itemType = TITLE;
        this.level = level;
        this.sectionIndex = sectionIndex;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public PictureStatus getPicture() {
        return picture;
    }

    public String getTitle() {
        // Fills the translated template with the level number, so level 4 with the fallback
        // template reads "Level 4".
        return String.format(LocalizationManager.getInstance().translate("100013", "Level %s"), level);
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public int getSpanSize() {
        switch (itemType) {
            case TITLE:
                return 2;
            case ITEM:
                return 1;
            case BANNER:
                return 2;
        }
        return 1;
    }

    /**
     * AD and BANNER share the value 3, so code that switches on AD also handles banner items.
     */
    public static final int TITLE = 2;
    public static final int AD = 3;
    public static final int BANNER = 3;
    public static final int ITEM = 1;
}
