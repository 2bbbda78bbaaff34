/*
 * Defines how the model stores and reads picture statuses: posting work to a background worker,
 * reporting whether data is loaded, holding cached bytes, and returning the current, recent,
 * finished, My Art, unlocked or all pictures. It also looks up pictures by one id or a list of ids
 * and saves a changed status.
 */
package com.norsalix.game.colorfy.model.picturedata.contract;

import com.norsalix.game.colorfy.model.PictureStatus;

import java.util.List;

/**
 * 贴纸存取接口
 *
 */
public interface PictureRepository {

    /**
     * post a task to the work thread
     */
    void runInBackground(Runnable task);

    void applyStatus(List<PictureStatus> list, PictureStatus.TriggerType triggerType);

    /**
     * 是否初始化
     */
    boolean isLoaded();

    /**
     * 缓存的byte数据
     */
    byte[] getCacheBytes();

    /**
     * 获取当前贴纸
     */
    PictureStatus getCurrentPicture();

    /**
     * 清除缓存
     */
    public void clearCache();



    /**
     * 得到所有贴纸列表
     */
    List<PictureStatus> getAllPictures();

    /**
     * 得到MyArt列表
     */
    List<PictureStatus> getMyArtPictures();

    /**
     * 得到解锁的贴纸列表
     */
    List<PictureStatus> getUnlockedPictures();

    /**
     * 得到所有贴纸数量
     */
    int getCount();

    /**
     * 添加贴纸
     */
    void updatePicture(PictureStatus pictureStatus);

    PictureStatus getRecentPicture();

    /**
     * 获取完成的贴纸数量
     */
    int getFinishedCount();

    PictureStatus getPicture(String pictureId);

    List<PictureStatus> getPicturesByIds(List<String> addCandidate);
}
