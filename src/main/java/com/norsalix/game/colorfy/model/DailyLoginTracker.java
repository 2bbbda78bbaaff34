/*
 * Tracks a consecutive-day login streak and a daily quota for sending out pictures, and lazily
 * caches the ContiLand topic list. Both the streak and the quota are persisted through
 * SharedPrefsUtil. checkDailyLogin compares the stored login time with now in calendar days,
 * updates the streak counter and the first-login flag, and then saves the new time.
 * canSendOutPicture decides eligibility from the last send time and count, which
 * recordPictureSentOut must update after each send. The ContiLand helpers read their unlock level
 * and topic string from remote config.
 */
package com.norsalix.game.colorfy.model;

import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.tormerio.commons.config.ConfigManager;

import java.util.Arrays;
import java.util.List;

public class DailyLoginTracker {

    /**
     * Loaded once per process by loadContiLandTopics and reused after that; null means it is not
     * loaded yet.
     */
    private static List<String> contiLandTopics = null;
    /**
     * 如果满足条件，登陆次数会增加1，按照时间计算
     * @return 是否满足条件
     */
    public static boolean checkDailyLogin() {
        // When the feature is locked, this returns false without touching the stored time or
        // streak, so the first call after unlocking still compares against the old time.
        if (!GameConfig.isUnlockedForRecommend()) {
            return false;
        }
        boolean counted = true;
        long now = System.currentTimeMillis();
        // With no stored time the default is now, so a first run sees 0 days. isFirstLogInToday
        // defaults to true, so the streak goes from 0 to 1 and the call returns true.
        long before = getLogInTime();
        int result = AppUtil.daysBetweenInTimeZone(before, now);

        // Same day: only the first call of the day counts; later calls return false and leave the
        // streak unchanged.
        if (result >= 0) {
            if (result == 0) {
                if (isFirstLogInToday()) {
                    incrementSuccession();
                } else {
                    counted = false;
                }
            }  else {
                setFirstLogInToday(true);
                // One day apart extends the streak (4 becomes 5); two or more days apart reset it
                // to 1.
                if (result == 1) {
                    getSuccessionCount();
                    // also loads the ContiLand topics if they are not loaded yet
                    getContiLandCount();
                    incrementSuccession();
                } else {
                    resetSuccession();
                    incrementSuccession();
                }
            }
        } else {
            // A negative day count, meaning the stored time is on a later day than now, also
            // restarts the streak at 1.
            resetSuccession();
            incrementSuccession();
            // 用户修改时区
        }
        // Cleared on every path, so later calls today return false until a new day sets the flag
        // again.
        setFirstLogInToday(false);

        saveLogInTime();
        return counted;
    }

    public static int getSuccessionCount() {
        return SharedPrefsUtil.getIntInPrefs("daily_log_in_file", "succession_log_in_daily", 0);
    }

    private static void incrementSuccession() {
        SharedPrefsUtil.putIntInPrefs("daily_log_in_file", "succession_log_in_daily", getSuccessionCount() + 1);
    }

    private static void resetSuccession() {
        SharedPrefsUtil.putIntInPrefs("daily_log_in_file", "succession_log_in_daily", 0);
    }

    private static void saveLogInTime() {
        SharedPrefsUtil.putLongInPrefs("daily_log_in_file", "log_in_time", System.currentTimeMillis());
    }

    private static long getLogInTime() {
        return SharedPrefsUtil.getLongInPrefs("daily_log_in_file", "log_in_time", System.currentTimeMillis());
    }

    private static boolean isFirstLogInToday() {
        return SharedPrefsUtil.getBooleanInPrefs("daily_log_in_file", "is_first_log_in_today", true);
    }

    private static void setFirstLogInToday(boolean isFirst) {
        SharedPrefsUtil.putBooleanInPrefs("daily_log_in_file", "is_first_log_in_today", isFirst);
    }

    /**
     * Loads the topics on first use; with the default config string the list has 7 entries.
     */
    public static int getContiLandCount() {
        if (contiLandTopics == null) {
            loadContiLandTopics();
        }

        return contiLandTopics.size();
    }

    public static List<String> getContiLandTopics() {
        if (contiLandTopics == null) {
            loadContiLandTopics();
        }

        return contiLandTopics;
    }

    /**
     * Remote config value, with 3 as the default.
     */
    public static int getContiLandUnlockLevel() {
        int unlock_level = ConfigManager.getInt(3, new String[]{"Application", "ContiLand", "ContiLandUnlock"});
        return unlock_level;
    }

    /**
     * True only when the user level equals the unlock level exactly; with the default of 3, levels
     * 2 and 4 both give false.
     */
    public static boolean isContiLandUnlocked() {
        int userLevel = UserLevel.Instance.getUserLevel();
        int unlockLevel = getContiLandUnlockLevel();
        if (userLevel == unlockLevel) {
            return true;
        }
        return false;
    }

    public static boolean canSendOutPicture() {
        int drawDailyMax = SandBoxConfig.getLoginMax();
        if (drawDailyMax <= 0) {
            return false;
        }
        // The very first check only records now as the start time and returns false.
        long lastSentTime = SharedPrefsUtil.getLong("LAST_PIC_SENT_OUT_TIME", 0);
        if (lastSentTime == 0) {
            SharedPrefsUtil.putLong("LAST_PIC_SENT_OUT_TIME", System.currentTimeMillis());
            return false;
        }
        int interval = SandBoxConfig.getLoginTimeInterval();
        // The interval is in minutes: 30 becomes 1,800,000 ms.
        long intervalInMillis = interval * 60L * 1000L;
        long now = System.currentTimeMillis();
        int diff = AppUtil.daysBetweenInTimeZone(lastSentTime, now);

        if (diff == 0) {
            long timeInterval = now - lastSentTime;

            if (timeInterval < intervalInMillis) {
                return false;
            }
            int sentCount = SharedPrefsUtil.getInt("LAST_PIC_SENT_OUT_COUNT", 0);
            // Blocks once the count reaches the max, so with a max of 3, counts 0 through 2
            // pass.
            if (sentCount >= drawDailyMax) {
                return false;
            }
            return true;
        } else if (diff < 0) {
            return false;
        } else {
            // On a new day the count restarts at 0, and sending is allowed without checking the
            // interval.
            SharedPrefsUtil.putInt("LAST_PIC_SENT_OUT_COUNT", 0);
            return true;
        }
    }

    /**
     * Call this after each send: it stores the send time, which starts the next interval, and adds
     * 1 to today's count.
     */
    public static void recordPictureSentOut() {
        long curTime = System.currentTimeMillis();
        int lastCount = SharedPrefsUtil.getInt("LAST_PIC_SENT_OUT_COUNT", 0);
        SharedPrefsUtil.putLong("LAST_PIC_SENT_OUT_TIME", curTime);
        SharedPrefsUtil.putInt("LAST_PIC_SENT_OUT_COUNT", lastCount + 1);
    }

    /**
     * Splits an underscore-separated string from AutopilotCache, with "6_8_10_12_14_16_18" as the
     * default. Arrays.asList gives a fixed-size list, so callers of getContiLandTopics cannot add
     * or remove items.
     */
    private static void loadContiLandTopics() {
        String content = AutopilotCache.getInstance().getString("topic-7498uq7kb", "contiland_test", "6_8_10_12_14_16_18", AutopilotCache.CachePolicy.LifeTime);
        contiLandTopics = Arrays.asList(content.split("_"));
    }

}
