/*
 * Static helpers for tool props: daily allowances and counters in the Props_Files preferences,
 * config-backed limits and timings, lifetime bomb and bucket totals from separate preference
 * files, analytics event names, and logging. Each counter method reads one key, adds 1, writes it
 * back and returns the new value. initDefaults is the one method here that resets the daily state.
 */
package com.norsalix.game.colorfy.painting;

import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.painting.booster.ItemType;

import java.util.HashMap;

public class ToolPropsManager {


    private static final String propsPreferFileName = "Props_Files";

    /**
     * Writes the config allowances (fallbacks 2 bombs, 3 hints) and zeroes every daily counter, so
     * a second call in one day wipes counts already recorded.
     */
    public static void initDefaults() {
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "props_bomb_daily_use", getDailyFreeBombCount());
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "props_hint_daily_use", getDailyFreeHintCount());

        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "bomb_daily_use_count", 0);
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "bucket_daily_use_count", 0);
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "hint_daily_use_count", 0);

        SharedPrefsUtil.putBooleanInPrefs(propsPreferFileName, "props_first_daily_use", true);
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "props_daily_use_count", 0);
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "props_daily_bomb_get_count", 0);
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "props_daily_get_count", 0);
    }

    /**
     * A missing key reads as 0, so the first call returns 1.
     */
    public static int incrementBombDailyUse() {
        int bombDailyUseCount = SharedPrefsUtil.getIntInPrefs(propsPreferFileName, "bomb_daily_use_count", 0);
        bombDailyUseCount++;
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "bomb_daily_use_count", bombDailyUseCount);
        return bombDailyUseCount;
    }

    public static int incrementPropsDailyUse() {
        int propsDailyUseCount = SharedPrefsUtil.getIntInPrefs(propsPreferFileName, "props_daily_use_count", 0);
        propsDailyUseCount++;
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "props_daily_use_count", propsDailyUseCount);
        return propsDailyUseCount;
    }

    /**
     * Same pattern as incrementBombDailyUse, on the props_daily_bomb_get_count key.
     */
    public static int incrementPropsDailyBombGet() {
        int propsDailyBombGetcount = SharedPrefsUtil.getIntInPrefs(propsPreferFileName, "props_daily_bomb_get_count", 0);
        propsDailyBombGetcount++;
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "props_daily_bomb_get_count", propsDailyBombGetcount);
        return propsDailyBombGetcount;
    }

    public static int incrementPropsDailyGet() {
        int propsDailyGetcount = SharedPrefsUtil.getIntInPrefs(propsPreferFileName, "props_daily_get_count", 0);
        propsDailyGetcount++;
        SharedPrefsUtil.putIntInPrefs(propsPreferFileName, "props_daily_get_count", propsDailyGetcount);
        return propsDailyGetcount;
    }

    /**
     * Returns the sandbox bomb radius narrowed to int by the cast.
     */
    public static int getToolRefreshCount() {
        return (int) SandBoxConfig.getBombRadius();
    }

    public static int getDailyFreeBombCount() {
        return ConfigManager.getInt(2, new String[]{"Application", "BucketAndBomb", "Bomb", "daily_free_bomb"});
    }

    public static int getDailyFreeHintCount() {
        return ConfigManager.getInt(3, new String[]{"Application", "BucketAndBomb", "Hint", "daily_free_hint"});
    }

    /**
     * Fallbacks passed to ConfigManager are 500 for this interval, 200 for the duration and 10000
     * for the no-use interval.
     */
    public static int getToolJitterInterval() {
        return ConfigManager.getInt(500, new String[]{"Application", "BucketAndBomb", "tool_jitter_interval"});
    }

    public static int getToolJitterDuration() {
        return ConfigManager.getInt(200, new String[]{"Application", "BucketAndBomb", "tool_jitter_duration"});
    }

    public static int getToolJitterIntervalNoUse() {
        return ConfigManager.getInt(10000, new String[]{"Application", "tools_jitter_interval_no_use"});
    }

    private static String separator = "_";

    /**
     * These totals live in files of their own, outside Props_Files, and initDefaults never resets
     * them.
     */
    public static int getTotalBombCount() {
        return SharedPrefsUtil.getIntInPrefs("picture_bomb_count_file", "total_bomb_count_key", 0);
    }

    public static int getTotalBombUsedCount() {
        return SharedPrefsUtil.getIntInPrefs("picture_bomb_count_file", "total_bomb_used_count", 0);
    }

    public static int getTotalBucketCount() {
        return SharedPrefsUtil.getIntInPrefs("picture_bucket_count_file", "total_bucket_count_key", 0);
    }

    public static int getTotalBucketUsedCount() {
        return SharedPrefsUtil.getIntInPrefs("picture_bucket_count_file", "total_bucket_used_count", 0);
    }

    /**
     * Any type other than Bomb, Hint or Bucket yields an empty string.
     */
    public static String getZeroClickKey(ItemType type) {
        String key = "";
        switch (type) {
            case Bomb:
                key = "zero_bomb_click";
                break;
            case Hint:
                key = "zero_hint_click";
                break;
            case Bucket:
                key = "zero_bucket_click";
                break;
        }
        return key;
    }

    /**
     * eventType is compared with equals, so it must not be null; an unmatched eventType or item
     * type returns an empty string.
     */
    public static String getFallRewardEvent(String eventType, ItemType type) {
        String fallRewardEvent = "";
        switch (type) {
            // With no match here, control falls through into the Bomb case, which repeats the same
            // three checks and so also returns an empty string; a match breaks out with the name
            // the Bomb case would give.
            case Bomb_Free:
                if(eventType.equals("free")) {
                    fallRewardEvent = "free_fall_bomb_get";
                    break;
                }
                if(eventType.equals("reward")) {
                    fallRewardEvent = "reward_fall_bomb_get";
                    break;
                }
                if(eventType.equals("manual")) {
                    fallRewardEvent = "manual_bomb_get";
                    break;
                }
            case Bomb:
            case Bomb_AD:
                if(eventType.equals("free")) {
                    fallRewardEvent = "free_fall_bomb_get";
                    break;
                }
                if(eventType.equals("reward")) {
                    fallRewardEvent = "reward_fall_bomb_get";
                    break;
                }
                if(eventType.equals("manual")) {
                    fallRewardEvent = "manual_bomb_get";
                }
                break;
            case Bucket_Free:
            case Bucket:
            case Bucket_AD:
                if(eventType.equals("free")) {
                    fallRewardEvent = "free_fall_bucket_get";
                    break;
                }
                if(eventType.equals("reward")) {
                    fallRewardEvent = "reward_fall_bucket_get";
                    break;
                }
                if(eventType.equals("manual")) {
                    fallRewardEvent = "manual_bucket_get";
                    break;
                }
                break;
        }
        return fallRewardEvent;

    }

    /**
     * Sends one key-value pair as the event's parameter map.
     */
    public static void logEvent(String eventName,String key,String value) {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put(key, value);
        AppAnalytics.logEvent(eventName, eventParams);
    }

    public static void reportTopicValue(String topicName, double value) {
        // Stores the value under a fixed topic id with the LifeTime cache policy.
        AutopilotCache.getInstance().setDouble("topic-70zv37xzm", topicName, value, AutopilotCache.CachePolicy.LifeTime);
    }

    public static boolean isBombUnlocked() {
        // Uses equality, so it is true only at exactly the unlock level: with the fallback 2,
        // level 3 returns false.
        return UserLevel.Instance.getUserLevel() == ToolPropsManager.getBombUnlockLevel();
    }

    public static int getBombUnlockLevel() {
        return ConfigManager.getInt(2, new String[]{"Application", "BucketAndBomb", "bomb_unlock_level"});
    }

}
