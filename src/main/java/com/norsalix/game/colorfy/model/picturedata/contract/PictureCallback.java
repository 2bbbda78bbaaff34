package com.norsalix.game.colorfy.model.picturedata.contract;

/**
 * 贴纸解析回调接口
 *
 */
public interface PictureCallback {

    /**
     * 贴纸解析准备好了
     */
    void onReady();
}
