/*
 * Static accessors for feature switches and tunables. Most read ConfigManager under an
 * "Application" key path, with the first argument as the default. Others defer to SandBoxConfig,
 * AutopilotCache or the user's level. Three return constants.
 */
package com.norsalix.game.colorfy;

import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.model.DailyLoginTracker;

public class GameConfig {
    // Read once and cached for the lifetime of the process.
    private static Boolean cachedFlag;

    /**
     * Not synchronized, so two threads calling at first use may each query SandBoxConfig before
     * one result is kept.
     */
    public static boolean isCachedFeatureOn() {
        if (cachedFlag == null) {
            cachedFlag = SandBoxConfig.isAutoChangePenEnabled();
        }
        return cachedFlag;
    }

    public static boolean isMasterSwitchOn() {
        return SandBoxConfig.isDailySwitchEnabled();
    }

    public static boolean isUnlockLevelReached() {
        // Equality, not a threshold. With the default of 4, level 4 gives true and level 5 gives
        // false.
        return UserLevel.Instance.getUserLevel() == getCompleteRecommendUnlockLevel();
    }

    public static int getCompleteRecommendUnlockLevel() {
        return ConfigManager.getInt(4, new String[] { "Application", "complete_recommend_unlock_level" });
    }

    public static long getReplayFirstDelayMillis() {
        // The int from ConfigManager is widened to long.
        return ConfigManager.getInt(1000, new String[] { "Application", "replay_animation", "first_time_delay_time" });
    }

    public static long getReplayEndToNextDelayMillis() {
        return ConfigManager.getInt(2, new String[] { "Application", "replay_animation", "end_to_next_delay_time" });
    }

    public static long getReplayAnimationSpeed() {
        return ConfigManager.getInt(60, new String[] { "Application", "replay_animation", "replay_animation_speed" });
    }
	public static boolean isContilandTestEnabled() {
	    // Any value other than "0" enables the test, including the default string.
	    return !AutopilotCache.getInstance().getString("topic-7498uq7kb", "contiland_test", "6_8_10_12_14_16_18", AutopilotCache.CachePolicy.LifeTime).equals("0");
	}
    public static boolean isUnlockedForRecommend() {
        // True only when both the level threshold is met and the autopilot value is not "0".
        return UserLevel.Instance.getUserLevel() >= DailyLoginTracker.getContiLandUnlockLevel() && GameConfig.isContilandTestEnabled();
    }
    public static boolean isPenAutoDisappear() {
        return  ConfigManager.getBoolean(true, new String[] { "Application", "pen_auto_disappear" });
    }
    public static boolean isAnalyticsEnabled() {
        return true;
    }
    public static boolean isIntroductionEnabled() {
        return true;
    }
    public static boolean isFeatureCEnabled() {
        return false;
    }
}
