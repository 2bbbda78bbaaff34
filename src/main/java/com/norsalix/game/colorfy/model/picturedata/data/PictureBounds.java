/*
 * Holds picture dimensions and public drawing offsets; getExpectedColor returns the stored width.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

public class PictureBounds {
    protected int width;
    protected int height;
    public int offsetX;
    public int offsetY;

    public int getExpectedColor() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
