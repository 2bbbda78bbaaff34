/*
 * Keeps one process-wide count of pictures that carry a red dot, and posts an event only when that
 * count goes from none to some or back. refreshCount loads the count from PictureDatabase,
 * increment and decrement adjust it in memory, and hasRedDot reads it. clearAll resets the flags
 * in the database and clearPictureRedDot resets them in the in-memory picture list, and neither
 * changes the count.
 */
package com.norsalix.game.colorfy.model.picturedata;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.events.EventManager;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;

import java.util.List;

/**
 * 红点管理器
 */
public class RedDotManager {

    private static volatile RedDotManager instance;
    /**
     * Static and shared by all callers. A value of -1 marks the count as not yet loaded, so
     * hasRedDot answers false until refreshCount has run.
     */
    private static int redDotCount = -1;

    public static RedDotManager getInstance() {
        if (instance == null) {
            synchronized (RedDotManager.class) {
                if (instance == null) {
                    instance = new RedDotManager();
                }
            }
        }
        return instance;
    }

    public void refreshCount() {
        redDotCount = PictureDatabase.getInstance().getRedDotCount();
    }

    /**
     * Example: a count going from 0 to 1 posts the event, while 1 to 2 posts nothing. Starting
     * from the unloaded -1, the first call only reaches 0 and posts nothing.
     */
    public void increment() {
        redDotCount++;
        if (redDotCount == 1) {
            // 红点从无到有
            notifyRedDotChanged();
        }
    }

    public void decrement() {
        redDotCount--;
        if (redDotCount == 0) {
            // 红点从有到无
            notifyRedDotChanged();
        }
    }

    private void notifyRedDotChanged() {
        EventManager.post("my_art_red_dot_changed");
    }

    public void clearAll() {
        // 同步数据库中红点状态
        PictureDatabase.getInstance().clearRedDot();

    }

    public void clearPictureRedDot() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final List<PictureStatus> infoList = PictureManagerAccess.getPictureManager().getAllPictures();
                // 设置内存中所有的图片新的红点状态为无
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (PictureStatus info : infoList) {
                            info.setDailyRedDot(false);
                        }
                    }
                });
            }
        };
        PictureManagerAccess.getPictureManager().runInBackground(task);
    }

    public boolean hasRedDot() {
        return redDotCount > 0;
    }
}
