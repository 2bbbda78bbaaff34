/*
 * Keeps the player's level and experience in the "file_user_level" preferences and advances them
 * as experience is earned. addExp records the raw gain and snapshots the old level and experience.
 * distributeExp then spends the points across as many thresholds as they cover, with thresholds
 * taken from PictureDatabase.getExpToLevelUp. If the level changed, a "user_level_up" event
 * carries the old and new levels, and the snapshot is stored as the previous values. The getters
 * and setters read or write preferences directly, so nothing is cached, and the single enum value
 * Instance is the shared entry point.
 */
package com.norsalix.game.colorfy.framework.level;

import com.talsaria.analytics.LoginTimeUtils;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.tormerio.commons.params.EventParams;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;

import java.util.List;
import java.util.Map;

/**
 * Level information
 */
public enum UserLevel {
    Instance;

    private UserLevel() {
    }

    /**
     * Keys under which the level-up event carries the old and new levels.
     */
    public final String oldLevelKey = "level_up_old_level";
    public final String newLevelKey = "level_up_new_level";

    /**
     * A remaining need of 0 or less means current experience already reaches the threshold;
     * addExp(0) then levels up and carries the surplus. Example: threshold 100 with 120 held gives
     * -20, so the level rises, experience resets to 0 and 20 is redistributed.
     */
    public void ensureValidLevel() {
        if (getRemainingExp() <= 0) {
            MainActivity.saveUserLevel();
            addExp(0);
        }
    }

    public int getUserLevel() {
        return SharedPrefsUtil.getIntInPrefs("file_user_level", "user_level", 1);
    }

    public int getPreLevel() {
        return SharedPrefsUtil.getIntInPrefs("file_user_level", "user_pre_level", 1);
    }

    public void setUserLevel(int level) {
        SharedPrefsUtil.putIntInPrefs("file_user_level", "user_level", level);
    }

    public void setPreLevel(int level) {
        SharedPrefsUtil.putIntInPrefs("file_user_level", "user_pre_level", level);
    }

    public void setExpGained(int exp) {
        SharedPrefsUtil.putIntInPrefs("file_user_level", "user_exp_gained", exp);
    }

    public int getExpGained() {
        return SharedPrefsUtil.getIntInPrefs("file_user_level", "user_exp_gained", 0);
    }

    public void setCurrentExp(int exp) {
        SharedPrefsUtil.putIntInPrefs("file_user_level", "user_current_exp", exp);
    }

    public void setPreExp(int exp) {
        SharedPrefsUtil.putIntInPrefs("file_user_level", "user_pre_exp", exp);
    }

    public int getCurrentExp() {
        return SharedPrefsUtil.getIntInPrefs("file_user_level", "user_current_exp", 0);
    }

    public int getPreExp() {
        return SharedPrefsUtil.getIntInPrefs("file_user_level", "user_pre_exp", 0);
    }

    public int getRemainingExp() {
        return getExpNeeded(getUserLevel(), getCurrentExp());
    }

    /**
     * Negative when oriExp already exceeds oriLevel's threshold.
     */
    public int getExpNeeded(int oriLevel, int oriExp) {
        return PictureDatabase.getInstance().getExpToLevelUp(oriLevel) - oriExp;
    }

    public void addExp(int exp) {
        // Written before distribution, so it keeps the whole gain even when that gain spans
        // several levels.
        setExpGained(exp);
        int preLevel = getUserLevel();
        int preExp = getCurrentExp();
        distributeExp(exp);
        int currentLevel = getUserLevel();
        if (preLevel != currentLevel) {
            EventParams eventParams = new EventParams();
            eventParams.putInt(oldLevelKey, preLevel);
            eventParams.putInt(newLevelKey, currentLevel);
            EventManager.post("user_level_up", eventParams);
            EventLogger.logLevel(currentLevel);
        }
        // Saved last, from values read before distribution, so the previous fields describe the
        // state just before this gain.
        setPreLevel(preLevel);
        setPreExp(preExp);
    }

    /**
     * Recursive: while the remaining need is at most exp, the level rises, experience resets to 0
     * and the surplus carries on. Example: level 2 needing 100 with 70 held (remaining 30) and exp
     * 50 reaches level 3 with 0, then distributeExp(20); if level 3 needs 80, experience becomes
     * 20. A gain exactly equal to the need also levels up and carries 0.
     */
    private void distributeExp(int exp) {
        try {
            int expNeeded = getRemainingExp();
            if (expNeeded > exp) {
                setCurrentExp(getCurrentExp() + exp);
            } else {
                setUserLevel(getUserLevel() + 1);
                setCurrentExp(0);
                distributeExp(exp - expNeeded);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns 100 for pictures outside the level table or on any error. Otherwise it returns the
     * CSV row whose picture_num equals the completed count for the current login day, or the last
     * row's percentage when no row matches.
     */
    public int getExpGainPercentage(String picId) {
        try {
            if (!PictureDatabase.getInstance().isPicIdInLevelTable(picId))
                return 100;
            //get the csv file's path
            String unlockCsvPath = PicturePaths.getDayExpCsvPath();
            List<Map<String, String>> unlockResult = FileUtils.readCsv(unlockCsvPath);

            int newUserLoginDay = LoginTimeUtils.getLoginDayCount();
            int finishedCountInDay = PictureStats.getInstance().getCompleteCount(newUserLoginDay);

            //read the csv file to specify percentage
            for (Map<String, String> map : unlockResult) {
                // A missing or non-numeric cell throws and ends in the fallback of 100.
                if (Integer.parseInt(map.get("picture_num")) == finishedCountInDay) {
                    return Integer.parseInt(map.get("exp_gain_percentage"));
                }
            }
            // An empty CSV throws here, which also yields 100.
            return Integer.parseInt(unlockResult.get(unlockResult.size() - 1).get("exp_gain_percentage"));
        } catch (Exception ex) {
            return 100;
        }
    }

    /**
     * One-shot: the observer removes itself after the first "picture_init_finished", giving one
     * point per counted picture through distributeExp, without the event or snapshot that addExp
     * adds.
     */
    public void registerPictureInitListener() {
        EventManager.addObserver("picture_init_finished", new EventObserver() {
            @Override
            public void onReceive(String s, EventParams eventParams) {
                int picCount = PictureManagerAccess.getPictureManager().getCount();
                Instance.distributeExp(picCount);
                EventManager.removeObserver(this);
            }
        });
    }
}
