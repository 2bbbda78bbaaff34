/*
 * Collects the interaction counters for one coloring round in static fields. It turns them into a
 * JSON snapshot and also keeps the picture name, level and last draw source in the
 * player_round_log preferences file. Callers reset the counters with reset, raise them through the
 * increment, add and update methods, and then read them with toJson. Elapsed time is built up with
 * addTimestamp and closed by recordRoundTime, which sums the values into totalTimeSeconds. The
 * in-memory name and source are separate from their saved copies, and each has its own getter.
 */
package com.norsalix.game.colorfy.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsalix.game.colorfy.BaseApplication;
import com.norsalix.game.colorfy.activities.navigation.Navigator.DrawSource;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RoundStats
{
    /**
     * These defaults are the text "null", not a null reference, so the getters return that text
     * until a setter runs.
     */
    private static String pictureName = "null";
    private static String lastSource = "null";
    private static int currentPen = 0;

    /**
     * Set only by recordRoundTime. It holds the last completed total, in whole seconds.
     */
    private static long totalTimeSeconds;
    /**
     * Time values in milliseconds, gathered until recordRoundTime sums and clears them.
     */
    private static ArrayList<Long> timestamps = new ArrayList<>();

    private static int bombObtained;
    private static int bombUsed;
    private static int bombAdWillShow;
    private static int bombAdDidShow;
    private static int bombAdFinished;
    private static int freeBombDropped;
    private static int freeBombCollected;
    private static int adBombDropped;
    private static int adBombClicked;
    private static int adBombCollected;
    private static int magnifierObtained;
    private static int magnifierUsed;
    private static int freeMagnifierDropped;
    private static int freeMagnifierCollected;
    private static int adMagnifierDropped;
    private static int adMagnifierClicked;
    private static int adMagnifierCollected;
    private static int wrongPaintCount;
    private static int penChange;
    private static int doubleClickPenCount;
    private static int areaClickRight;
    private static int areaClickWrong;
    private static int dragCount;
    private static int zoomCount;
    private static int shrinkCount;
    private static float zoomMultipleMax;

    /**
     * Only the counters, the zoom maximum and currentPen are reset. The picture name, source,
     * pending timestamps and totalTimeSeconds are left as they were.
     */
    public static void reset()
    {
        bombObtained = 0;
        bombUsed = 0;
        bombAdWillShow = 0;
        bombAdDidShow = 0;
        bombAdFinished = 0;
        freeBombDropped = 0;
        freeBombCollected = 0;
        adBombDropped = 0;
        adBombClicked = 0;
        adBombCollected = 0;
        magnifierObtained = 0;
        magnifierUsed = 0;
        freeMagnifierDropped = 0;
        freeMagnifierCollected = 0;
        adMagnifierDropped = 0;
        adMagnifierClicked = 0;
        adMagnifierCollected = 0;
        wrongPaintCount = 0;
        penChange = 0;
        doubleClickPenCount = 0;
        areaClickRight = 0;
        areaClickWrong = 0;
        dragCount = 0;
        zoomCount = 0;
        shrinkCount = 0;
        // The maximum starts again at 1, the unzoomed scale, so only zoom-ins above that are
        // recorded.
        zoomMultipleMax = 1;
        currentPen = 0;
    }

    public static JSONObject toJson()
    {
        JSONObject result = new JSONObject();
        // If a put throws, the keys added before it stay, and the partial object is still
        // returned.
        try
        {
            result.put("bomb_obtained", bombObtained);
            result.put("bomb_used", bombUsed);
            result.put("bomb_ad_will_show", bombAdWillShow);
            result.put("bomb_ad_did_show", bombAdDidShow);
            result.put("bomb_ad_finished", bombAdFinished);
            result.put("free_bomb_dropped", freeBombDropped);
            result.put("free_bomb_collected", freeBombCollected);
            result.put("ad_bomb_dropped", adBombDropped);
            result.put("ad_bomb_clicked", adBombClicked);
            result.put("ad_bomb_collected", adBombCollected);
            result.put("magnifier_obtained", magnifierObtained);
            result.put("magnifier_used", magnifierUsed);
            result.put("free_magnifier_dropped", freeMagnifierDropped);
            result.put("free_magnifier_collected", freeMagnifierCollected);
            result.put("ad_magnifier_dropped", adMagnifierDropped);
            result.put("ad_magnifier_clicked", adMagnifierClicked);
            result.put("ad_magnifier_collected", adMagnifierCollected);
            result.put("wrong_paint_count", wrongPaintCount);
            result.put("double_click_pen_num", doubleClickPenCount);
            result.put("pen_change", penChange);
            // The last seven keys appear only when AppUtil.isArtRuntime returns true. Otherwise
            // the snapshot has only the item and pen counters.
            if(AppUtil.isArtRuntime())
            {
                result.put("area_click_right", areaClickRight);
                result.put("area_click_wrong", areaClickWrong);
                result.put("drag", dragCount);
                result.put("zoom", zoomCount);
                result.put("shrink", shrinkCount);
                result.put("zoom_multiple_max", zoomMultipleMax);
                result.put("current_pen", currentPen);
            }
        }
        catch (Exception e)
        {
            //ignore
        }
        return result;
    }

    public static void incrementDoubleClickPenCount()
    {
        doubleClickPenCount++;
    }

    /**
     * Adds the given amount rather than one, so a single call can record several items obtained.
     */
    public static void addBombObtained(int bombObtained)
    {
        RoundStats.bombObtained += bombObtained;
    }

    public static void incrementBombUsed()
    {
        bombUsed++;
    }

    public static void incrementBombAdWillShow()
    {
        bombAdWillShow++;
    }

    public static void incrementBombAdDidShow()
    {
        bombAdDidShow++;
    }

    public static void incrementBombAdFinished()
    {
        bombAdFinished++;
    }

    public static void addMagnifierObtained(int magnifierObtained)
    {
        RoundStats.magnifierObtained += magnifierObtained;
    }

    public static void incrementMagnifierUsed()
    {
        magnifierUsed++;
    }

    /**
     * Every call counts as a change, even one that selects the pen already in use.
     */
    public static void changePen(int pen)
    {
        currentPen = pen;
        penChange++;
    }

    public static void incrementDragCount()
    {
        dragCount++;
    }

    public static void incrementZoomCount()
    {
        zoomCount++;
    }

    public static void incrementShrinkCount()
    {
        shrinkCount++;
    }

    /**
     * Keeps a running maximum: after reset, factors of 1.8 and then 1.5 leave 1.8. Before the
     * first reset the field is still 0, so any positive factor is taken.
     */
    public static void updateZoomMultipleMax(float scaleFactor)
    {
        if(zoomMultipleMax < scaleFactor)
        {
            zoomMultipleMax = scaleFactor;
        }
    }

    public static void setPictureName(String pictureName)
    {
        RoundStats.pictureName = pictureName;
        // Saves the name as well as keeping it in memory, and apply writes the preferences in the
        // background.
        SharedPreferences.Editor editor = BaseApplication.getContext().getSharedPreferences("player_round_log", Context.MODE_PRIVATE).edit();
        editor.putString("pictureName", pictureName);
        editor.apply();
    }

    public static String getSavedPictureName()
    {
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences("player_round_log", Context.MODE_PRIVATE);
        // Returns a null reference when nothing has been saved, unlike getPictureName, which
        // returns the text "null".
        return sharedPreferences.getString("pictureName", null);
    }

    public static String getPictureName()
    {
        return pictureName;
    }

    public static int getSavedPictureLevel()
    {
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences("player_round_log", Context.MODE_PRIVATE);
        // Returns 0 when no level has been saved.
        return sharedPreferences.getInt("pictureLevel",0);
    }

    public static void setSavedPictureLevel(int level)
    {
        SharedPreferences.Editor editor = BaseApplication.getContext().getSharedPreferences("player_round_log", Context.MODE_PRIVATE).edit();
        editor.putInt("pictureLevel", level);
        editor.apply();
    }

    public static void setLastSource(DrawSource source)
    {
        // source must not be null. Its name is kept in memory and also saved under last_source.
        lastSource = source.getSourceName();
        SharedPrefsUtil.putStringInPrefs("player_round_log", "last_source", source.getSourceName());
    }

    public static String getSavedLastSource()
    {
        // Defaults to an empty string when nothing has been saved, not to the "null" text of
        // getLastSource.
        return SharedPrefsUtil.getStringInPrefs("player_round_log", "last_source", "");
    }

    public static String getLastSource()
    {
        return lastSource;
    }

    public static void addTimestamp(long time)
    {
        timestamps.add(time);
    }

    public static void recordRoundTime(long time)
    {

        // The final value joins those added earlier with addTimestamp, so the round total includes
        // every part.
        addTimestamp(time);
        long totalTime = 0;
        for(Long timeStamp :timestamps)
        {
            totalTime += timeStamp;
        }
        // Integer division truncates. For example, parts of 30000, 45500 and 20000 ms give 95500
        // ms, which becomes 95 seconds.
        long seconds = totalTime / 1000;
        // Totals outside the range of zero to one day are recorded as zero
        totalTimeSeconds = seconds <= TimeUnit.DAYS.toSeconds(1) && seconds >= 0 ? seconds : 0;
        // Clearing here lets the next round's sum start from zero, so values are never counted
        // twice.
        clearTimestamps();
    }

    public static void clearTimestamps()
    {
        timestamps.clear();
    }


    public static long getTotalTimeSeconds()
    {
        return totalTimeSeconds;
    }
}
