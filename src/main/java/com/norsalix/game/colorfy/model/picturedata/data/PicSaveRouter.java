/*
 * Forwards a pixel buffer to the shared PictureFileManager's saveBitmap and keeps no state.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import com.norsalix.game.colorfy.model.PictureFileManager;

public class PicSaveRouter {

    public void save(PixelBuffer buffer) {
        PictureFileManager.getInstance().saveBitmap(buffer);
    }
}
