/*
 * Keeps picture activity counters in SharedPreferences behind a lazily created singleton.
 * Completions are counted three ways: an overall total, a count per day index, and a count for
 * pictures whose isPainting() is false. Picture shows are counted per picture id, per day index
 * and overall, and entries into drawing are counted separately. Every record method reads the
 * stored value, adds one and writes it back, taking the day index from
 * LoginTimeUtils.getLoginDayCount().
 */
package com.norsalix.game.colorfy.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsaria.analytics.LoginTimeUtils;
import com.tormerio.app.framework.AppContext;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import java.util.Date;

public class PictureStats {
    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance.
     */
    private static volatile PictureStats instance = null;

    private boolean enabled = true;
    private boolean pendingFlag = false;
    private final String completeNumPrefix = "complete_num";
    private final String completeCountFile = "complete_count_storage_file";
    private final String totalNotFreeKey = "total_not_free_picture";
    private final String completeCountKey = "completeCount";
    private final String pictureShowFile = "picture_show_count_storage_file";

    private static final int[] milestoneDays = {1, 2, 3, 7, 30};

    private Date createdDate = new Date();
    private final String pictureShowTotalKey = "picture_show_total";
    private String rewardVideoKey = "get_a_props_with_reward_video_key";
    private final String paintStartFile = "picture_start_paint_count_storage_file";

    public void setEnabled(boolean b) {
        enabled = b;
    }

    private PictureStats() {
    }

    public void setPendingFlag(boolean b) {
        pendingFlag = b;
    }

    public static PictureStats getInstance() {
        if (instance == null) {
            synchronized (PictureStats.class) {
                if (instance == null) {
                    instance = new PictureStats();
                }
            }
        }
        return instance;
    }

    /**
     * The argument is zero-based: day 6 gives "7" because 7 is a milestone, while day 4 gives an
     * empty string.
     */
    public String getMilestoneText(int day) {
        int realDay = day + 1;
        for (int i = 0; i < milestoneDays.length; ++i) {
            if (realDay == milestoneDays[i]) {
                return "" + realDay;
            }
        }
        return "";
    }

    /**
     * Keys look like complete_num_12. recordComplete passes a day index here and getCompleteCount
     * passes its argument, so both use the same keys in the complete count file.
     */
    private String getCompleteNumKeyByPictureId(int id) {
        return completeNumPrefix + "_" + id;
    }

    public int getCompleteCount(int id) {
        return SharedPrefsUtil.getIntInPrefs(completeCountFile, getCompleteNumKeyByPictureId(id), 0);
    }

    public void recordComplete(PictureStatus picture) {
        // Complete count, a picture can be completed several times and counted every time
        int day = LoginTimeUtils.getLoginDayCount();
        int newCompleteTotalCount = getCompleteTotal() + 1;
        // The overall total is stored through SharedPrefsUtil, outside the complete count file
        // that the editor below writes.
        SharedPrefsUtil.putInt(completeCountKey, newCompleteTotalCount);

        SharedPreferences sharedPreferences =
                AppContext.getContext().getSharedPreferences(completeCountFile, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        String key = getCompleteNumKeyByPictureId(day);
        int newCompleteCount = sharedPreferences.getInt(key, 0) + 1;
        editor.putInt(key, newCompleteCount);

        if (!picture.isPainting()) {
            int newVal = sharedPreferences.getInt(totalNotFreeKey, 0) + 1;
            editor.putInt(totalNotFreeKey, newVal);
        }

        // apply() saves the per-day and non-painting counts together, asynchronously.
        editor.apply();
    }

    public int getCompleteTotal() {
        return SharedPrefsUtil.getInt(completeCountKey, 0);
    }

    public int getTotalNotFree() {
        return SharedPrefsUtil.getIntInPrefs(completeCountFile, totalNotFreeKey, 0);
    }

    public void recordShow(PictureStatus picture) {
        SharedPreferences sharedPreferences =
                AppContext.getContext().getSharedPreferences(pictureShowFile, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The per-picture count uses the picture id string as its key, in the same file as the day
        // keys below.
        int newShowCount = sharedPreferences.getInt(picture.getPictureId(), 0) + 1;
        editor.putInt(picture.getPictureId(), newShowCount);

        int day = LoginTimeUtils.getLoginDayCount();
        // The per-day key is the day index as a decimal string, which getShowCountByLevel reads
        // back.
        int newShowCountByDate = sharedPreferences.getInt(day + "", 0) + 1;
        editor.putInt(day + "", newShowCountByDate);

        int newShowTotal = sharedPreferences.getInt(pictureShowTotalKey, 0) + 1;
        editor.putInt(pictureShowTotalKey, newShowTotal);

        editor.apply();
    }

    public int getShowCountByLevel(int level) {
        SharedPreferences sharedPreferences =
                AppContext.getContext().getSharedPreferences(pictureShowFile, Context.MODE_PRIVATE);

        // Reads the key that recordShow writes for a day index, so passing day index 3 returns the
        // shows recorded on that day.
        return sharedPreferences.getInt(level + "", 0);
    }

    public int getShowCount(PictureStatus picture) {
        SharedPreferences sharedPreferences =
                AppContext.getContext().getSharedPreferences(pictureShowFile, Context.MODE_PRIVATE);

        String id = picture.getPictureId();
        return sharedPreferences.getInt(id, 0);
    }

    public int getShowTotal() {
        SharedPreferences sharedPreferences =
                AppContext.getContext().getSharedPreferences(pictureShowFile, Context.MODE_PRIVATE);

        return sharedPreferences.getInt(pictureShowTotalKey, 0);
    }

    public int getRewardVideoCount() {
        return SharedPrefsUtil.getInt(rewardVideoKey, 0);
    }

    /**
     * Stored under the key count in its own enterDrawing preferences file.
     */
    private int getEnterDrawingCount() {
        return SharedPrefsUtil.getIntInPrefs("enterDrawing", "count", 0);
    }

    /**
     * This is true after the first incrementEnterCount. isNotEntered is true only before that
     * call, and both are false from the second increment on.
     */
    public boolean isFirstEnter() {
        return getEnterDrawingCount() == 1;
    }

    public boolean isNotEntered() {
        return getEnterDrawingCount() == 0;
    }

    public void incrementEnterCount() {
        SharedPrefsUtil.putIntInPrefs("enterDrawing", "count", getEnterDrawingCount() + 1);
    }
}
