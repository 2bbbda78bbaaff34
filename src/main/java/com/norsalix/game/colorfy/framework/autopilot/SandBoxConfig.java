/*
 * Reads the sandbox experiment's switches, numbers and JSON strings from the "topic-sandbox"
 * entries of AutopilotCache, each getter naming its own key and default. Every call reads the
 * prefs again, so a value written to the cache later is seen on the next call without any reload.
 */
package com.norsalix.game.colorfy.framework.autopilot;

/**
 * Settings of the sandbox experiment, read from its Autopilot topic. Without a value every switch
 * is off and the numbers take the defaults below.
 */
public class SandBoxConfig {
    private static final String TOPIC = "topic-sandbox";

    private static boolean flag(String key) {
        // Missing keys give false; a stored string counts as true only when Boolean.parseBoolean
        // accepts it, that is "true" in any case, so "1" or "yes" read as false.
        return AutopilotCache.getInstance().getBoolean(TOPIC, key, false, AutopilotCache.CachePolicy.LifeTime);
    }

    private static String text(String key, String defaultValue) {
        return AutopilotCache.getInstance().getString(TOPIC, key, defaultValue, AutopilotCache.CachePolicy.LifeTime);
    }

    private static int number(String key, int defaultValue) {
        try {
            // The default goes through text as a string and is parsed back, so a missing key
            // yields it unchanged; a stored "abc" or "2.5" fails parsing and also falls back to
            // the default.
            return Integer.parseInt(text(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getSandBoxMode() {
        return text("sandbox_mode", "");
    }

    public static boolean isSandBoxAvailable() {
        return flag("sandbox_available");
    }

    public static boolean isSandBoxEnabled() {
        return flag("sandbox_enabled");
    }

    public static boolean isSandBoxDisplayable() {
        return flag("sandbox_displayable");
    }

    public static boolean isDoubleClick() {
        return flag("double_click");
    }

    public static boolean isPenProgressBarEnabled() {
        return flag("pen_progress_bar");
    }

    public static boolean isAutoChangePenEnabled() {
        return flag("auto_change_pen");
    }

    public static boolean isDailySwitchEnabled() {
        return flag("daily_switch");
    }

    public static boolean isBombEnabled() {
        return flag("bomb_enabled");
    }

    public static boolean isOptimizationEnabled() {
        return flag("optimization_enabled");
    }

    public static boolean isRecommendGroupChanged() {
        return flag("recommend_group_changed");
    }

    /**
     * The level table's file name in the Config folder.
     */
    public static String getLevelUpCaseFile() {
        return text("level_up_case_file", "Levelup_case.csv");
    }

    /**
     * Multiplies the EXP of the day's first completed picture.
     */
    public static int getFirstExp() {
        // With the default 2 the first picture's EXP is doubled.
        return number("first_exp", 2);
    }

    public static double getBombRadius() {
        // Read as an int and widened, so the radius is always whole: the default gives 3.0.
        return number("bomb_radius", 3);
    }

    public static int getLoginNumLimit() {
        return number("login_num_limit", 2);
    }

    public static int getLoginMax() {
        return number("login_max", 3);
    }

    /**
     * Minutes.
     */
    public static int getLoginTimeInterval() {
        return number("login_time_interval", 30);
    }

    public static int getAppRateTime() {
        return number("app_rate_time", 3);
    }

    /**
     * Recommend sets as JSON: [{"set": name, "limit": count}].
     */
    public static String getCompleteConfig() {
        // The default "[]" is an empty array, so with no stored value there are no recommend sets.
        return text("complete_config", "[]");
    }

    public static String getLoginConfig() {
        return text("login_config", "[]");
    }

    public static String getLevelUpConfig() {
        return text("level_up_config", "[]");
    }
}
