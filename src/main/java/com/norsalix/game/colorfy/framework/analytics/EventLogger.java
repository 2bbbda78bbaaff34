/*
 * Turns game activity such as launches, picture clicks, enters, completions, abandons, ad timing
 * and settings into analytics events, and clears Autopilot cache entries. Flat string events go
 * through logEventPairs or sendEventBatched to AppAnalytics, which splits large maps into numbered
 * follow-up events. JSON events go through logJsonEvent, which adds player-wide counters before
 * handing off to CgLogger. Once-only, once-per-day and once-per-value guards keep their flags in
 * separate shared-preference files, so they last across restarts. The static timestamps and
 * per-process flags tie the launch-step and picture-timing methods together: the mark and start
 * calls must run before the matching log calls, or durations are measured from 0.
 */
package com.norsalix.game.colorfy.framework.analytics;

import android.text.TextUtils;

import com.talsaria.ad.AdDisplay;
import com.talsaria.analytics.CgLogger;
import com.talsaria.analytics.ErrorLogger;
import com.talsaria.analytics.LoginTimeUtils;
import com.tormerio.app.analytics.AppAnalytics;
import com.norsalix.game.colorfy.BaseApplication;
import com.norsalix.game.colorfy.stats.GameStats;
import com.norsalix.game.colorfy.stats.RoundStats;
import com.norsalix.game.colorfy.activities.navigation.Navigator.DrawSource;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.autopilot.TopicKeys;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.AnalyticsLogger;
import com.norsalix.game.colorfy.framework.utils.JsonUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeManager;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.painting.ToolPropsManager;
import com.norsalix.game.colorfy.painting.booster.BombCounter;
import com.norsalix.game.colorfy.painting.booster.BucketCounter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that send analytics events through AppAnalytics (at most seven parameters per
 * event) and CgLogger (as JSON). They keep once-only and once-per-day flags in shared preferences
 * and clear Autopilot cache entries.
 */
public class EventLogger {

    /**
     * Public and not final, so other code can read or reassign these; logLevelDialog and
     * logLevelFreeze write the literal event name themselves and never read this field.
     */
    public static String exceptionEventName = "App_Exception";
    public static String errorParamKey = "error";
    /**
     * Preferences file that holds the logJsonOnce marks, keyed by event name plus the full JSON
     * text.
     */
    private static String eventLogFileName = "CG_EVENT_LOG_FILE";
    /**
     * Set by startLaunchTiming and stays 0 until then; cold-launch duration and launch steps 1 and
     * 2 are measured from it.
     */
    private static long launchStartTime;
    /**
     * Set by markPictureClick; logPictureEnterTime and logWaitTime measure from it. The load and
     * download start times are set by markPictureLoadStart and markPictureDownloadStart.
     */
    private static long pictureClickTime;
    private static long pictureLoadStartTime;
    private static long pictureDownloadStartTime;
    /**
     * Per-process guards for the launch_step_time steps. Each one is set on the first call of its
     * step, so later calls in the same process send nothing. startLaunchTiming does not clear
     * them, so they only start over in a new process.
     */
    private static boolean step1Logged = false;
    private static boolean step2Logged = false;
    private static boolean step3Logged = false;
    private static boolean step4Logged = false;
    private static boolean step5Logged = false;
    /**
     * Chain of step timestamps: logStep1_3 sets step13Time for step 3, logStep1_4 sets step14Time
     * for step 4, and logStep2_0 sets step20Time for step 5.
     */
    private static long step13Time;
    private static long step14Time;
    private static long step20Time;
    /**
     * launchStep1aLogged guards step1.a once per process. coldLaunchLogged is cleared by
     * startLaunchTiming, so each timing run sends at most one app_cold_launch.
     */
    private static boolean launchStep1aLogged = false;
    private static boolean coldLaunchLogged = false;

    //记录异常
    public static void logError(String error) {
        // A null or empty message sends no event.
        if (TextUtils.isEmpty(error)) {
            return;
        }
        Map<String, String> map = new HashMap<>(1);
        //新建参数记录Key-Value
        map.put(errorParamKey, error);
        //用event纪录发生异常时的位置和内容
        AppAnalytics.logEvent(exceptionEventName, map);
    }

    // one event per day for each specific event
    public static boolean logEventDaily(String event, LinkedHashMap<String, String> map) {
        // canLogToday is true once the event has been stored for today, so the event is sent only
        // when it is false. The time is stored after sending, which blocks the rest of the day.
        if (!canLogToday(event)) {
            sendEventBatched(event, map);
            SharedPrefsUtil.putLongInPrefs("flurry_log_time_file", event, new Date().getTime());
            return true;
        }
        return false;
    }

    //判断今天是否已经记录过该事件
    public static boolean canLogToday(String event) {
        // An event never logged reads as time 0, so the day difference to now is large and the
        // check returns false.
        long lastLogTime = SharedPrefsUtil.getLongInPrefs("flurry_log_time_file", event, 0);
        Calendar cal2 = Calendar.getInstance();
        // True when AppUtil.daysBetween from the stored time to now is zero or less, which means
        // already logged today.
        return AppUtil.daysBetween(lastLogTime, cal2.getTimeInMillis()) <= 0;
    }

    /*记录一个event以及它的参数，所有的参数为字符串
    * 这个一般用来记录那些不能重复记录的event，否则会影响统计的结果*/
    public static boolean logOnlyOnce(String event, String... pairs) {
        // The flag lives in its own preferences file and is never cleared here, so the event is
        // sent at most once per install. The return value tells the caller whether this call sent
        // it.
        if (!isEventLoggedOnce(event)) {
            logEventPairs(event, pairs);
            SharedPrefsUtil.putBooleanInPrefs("flurry_log_only_once_file", event, true);
            return true;
        }
        return false;
    }

    private static void logValueOnce(String event, String k, String v) {
        // The key joins event and param name without the value. For example,
        // "first_launch_step_time" + "step1" gives "first_launch_step_timestep1". Only the first
        // value ever recorded for that step is sent, and later values are dropped.
        String key = event + k;
        if (!isValueLoggedOnce(key)) {
            // Marked before sending, so the event is never retried if the send step fails.
            markValueLogged(key);
            logEventPairs(event, k, v);
        }
    }

    private static boolean isValueLoggedOnce(String event) {
        return SharedPrefsUtil.getBooleanInPrefs("flurry_log_value_only_once_file", event, false);
    }

    private static void markValueLogged(String event) {
        SharedPrefsUtil.putBooleanInPrefs("flurry_log_value_only_once_file", event, true);
    }

    public static boolean logParamsOnce(String event, String... params) {
        // The key joins the event and every param with no separator. For example, "new_user",
        // "step", "3.0" gives "new_userstep3.0", so each distinct step value is sent once per
        // install.
        StringBuilder key = new StringBuilder().append(event);
        for (String param : params) {
            key.append(param);
        }
        if (!isParamEventLogged(key.toString())) {
            // Sent twice: as batched pairs to AppAnalytics and as the first pair to
            // AnalyticsLogger. At least two params are required because params[0] and params[1]
            // are read. With an odd count, logEventPairs sends nothing, but AnalyticsLogger still
            // gets the event and the flag is still set.
            logEventPairs(event, params);
            AnalyticsLogger.logEvent(event, params[0], params[1]);
            SharedPrefsUtil.putBooleanInPrefs("flurry_log_param_only_once_file", key.toString(), true);
            return true;
        }
        return false;
    }

    public static boolean isEventLoggedOnce(String event) {
        return SharedPrefsUtil.getBooleanInPrefs("flurry_log_only_once_file", event, false);
    }

    public static boolean isParamEventLogged(String key) {
        return SharedPrefsUtil.getBooleanInPrefs("flurry_log_param_only_once_file", key, false);
    }

    public static void sendEventBatched(String event, LinkedHashMap<String, String> map) {
        // A null or empty event name, or a null or empty map, sends nothing.
        if (TextUtils.isEmpty(event) || map == null || map.size() == 0) {
            return;
        }
        // Works on a copy, so callers such as logLogin can keep adding to their map after the
        // call.
        LinkedHashMap<String,String> mapCopy = new LinkedHashMap<> (map);
        // Events with up to seven params go out as a single event; larger maps are split into
        // chunks of seven.
        final int FLURRY_SIZE = 7;
        if (mapCopy.size() <= FLURRY_SIZE) {
            AppAnalytics.logEvent(event, mapCopy);
        } else {
            int num = 0;
            //第几批参数，第一批使用原事件名，之后的加上 "_序号" 后缀
            int batchIndex = 0;
            // Each batch is a HashMap, so order inside a batch is not kept. Which entries land in
            // which batch still follows the insertion order of the LinkedHashMap.
            Map<String, String> batchedMap = new HashMap<>();
            Set<Map.Entry<String, String>> entrys = mapCopy.entrySet();
            // Example with 16 entries: the first 7 go out under event, the next 7 under event_1,
            // and the last 2 under event_2 via the tail block below. With exactly 14 entries, the
            // tail batch is empty and nothing more is sent.
            for (Map.Entry<String, String> entry : entrys) {
                batchedMap.put(entry.getKey(), entry.getValue());
                num++;
                if (num >= FLURRY_SIZE) {
                    if (batchIndex == 0) {
                        AppAnalytics.logEvent(event, batchedMap);
                    } else {
                        String eventName = event + "_" + batchIndex;
                        AppAnalytics.logEvent(eventName, batchedMap);
                    }
                    batchIndex++;
                    num = 0;
                    batchedMap = new HashMap<>();
                }
            }
            // Sends the leftover entries. With fewer than seven left after at least one full
            // batch, this uses the next numbered suffix; otherwise it uses the plain name.
            if (batchedMap.size() != 0) {
                String eventName = event;
                if (batchIndex != 0) {
                    eventName = event + "_" + batchIndex;
                }
                AppAnalytics.logEvent(eventName, batchedMap);
            }
        }
    }

    //这个方法适用于记录event的参数为key-value的pair，这里的参数都是字符串的类型(values 必须是里面只能是key value的值是成对出现的)
    public static void logEventPairs(String event, String... pairs) {
        // An odd number of strings sends nothing at all. A repeated key keeps its last value,
        // because later puts overwrite earlier ones.
        if (pairs.length % 2 != 0) {
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        sendEventBatched(event, params);
    }


    /*
    记录用户每天登录事件，记录的时候会有几个参数，包括picture completed，
    没有complete的图像，picture start，通过激励视频获得的tools，
    使用了Bomb的次数，使用桶的次数，用户的类型（新用户和旧用户），用户使用的设备类型（pad或phone）
    用户的等级以及登录的天数*/
    public static void logLogin() {
        // The whole login report runs at most once per day, gated on the login_ALL timestamp that
        // logEventDaily stores below.
        if (!canLogToday("login_ALL")) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            // Bucket bounds shared by the six counters below; AppUtil.formatRangeLabel turns each
            // raw count into a range label.
            int[] limits = new int[]{0, 1, 2, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 400};
            //用户完成的个数
            String totalComplete = AppUtil.formatRangeLabel(PictureStats.getInstance().getCompleteTotal(), limits);
            map.put("total_complete", totalComplete);
            //用户完成的非免费的图像的个数
            String totalFree = AppUtil.formatRangeLabel(PictureStats.getInstance().getTotalNotFree(), limits);
            map.put("total_not_free_picture", totalFree);
            //用户到目前为止的所有show出去的pictures的个数
            String totalShown = AppUtil.formatRangeLabel(PictureStats.getInstance().getShowTotal(), limits);
            map.put("total_start", totalShown);
            //用户获得的激励视频的个数
            String totalVideoReward = AppUtil.formatRangeLabel(PictureStats.getInstance().getRewardVideoCount(), limits);
            map.put("total_vedio_play_get_tools", totalVideoReward);
            //用户使用的炸弹的个数
            String totalBomb = AppUtil.formatRangeLabel(ToolPropsManager.getTotalBombUsedCount(), limits);
            map.put("total_boom_used", totalBomb);
            //用户使用的桶的个数
            String totalBucket = AppUtil.formatRangeLabel(ToolPropsManager.getTotalBucketUsedCount(), limits);
            map.put("total_paint_used", totalBucket);
            //记录用户是不是新用户
            String userType = AppUtil.isNewBuild() ? "new" : "old";
            map.put("user_type", userType);
            //这里记录的是用户使用的设备的类型（平板或者手机
            String device = AppUtil.isLargeScreen() ? "pad" : "phone";
            map.put("device_type", device);
            //用户的等级
            map.put("level", "" + UserLevel.Instance.getUserLevel());
            //截止目前为止用户登录的天数
            int totalLogin = LoginTimeUtils.getLoginDayCount();
            // Milestone text derived from the login-day count. When it is empty, no milestone
            // event is sent.
            String level = PictureStats.getInstance().getMilestoneText(totalLogin);
            if (!TextUtils.isEmpty(level)) {
                String levelName = "login_" + level;
                // Sent before login_days is added, so this event carries the nine params above:
                // seven under login_<milestone> and two under login_<milestone>_1. It has its own
                // daily gate, separate from login_ALL.
                logEventDaily(levelName, map);
            }
            //登录的天数
            map.put("login_days", "" + (totalLogin + 1));
            logEventDaily("login_ALL", map);
            // Once per install on new builds, removes the global daily_new_user Autopilot entry. A
            // flag in the default preferences stops it from repeating.
            if (AppUtil.isNewBuild() && !SharedPrefsUtil.getBoolean("autopilot_log_daily_new_user", false)) {
                AutopilotCache.removeGlobal("daily_new_user");
                SharedPrefsUtil.putBoolean("autopilot_log_daily_new_user", true);
            }
        }
    }

    public static void logPictureExit(PictureStatus status, DrawSource source, int penCount, int pictureArea, int currentCompleteArea, int waitingTime) {
        // The whole body is inside a catch-all, so any exception ends it silently. That includes a
        // null status, source or state, and the RoundStats updates at the end are then skipped.
        try {
            String state = status.getState().toString();

            // The picture is saved through the picture manager before the event is built.
            PictureManagerAccess.getPictureManager().updatePicture(status);
            JSONObject json = new JSONObject();
            //图像的name
            json.put("picture_name", status.getPictureId());
            //上部分填色区域的像素个数
            json.put("picture_area", pictureArea);
            //画笔的个数
            json.put("pen_count", penCount);
            //当前图像的来源
            json.put("picture_source", source.getSourceName());
            //这次退出这次页面之前在此页面上停了多长时间
            json.put("waitingTime", waitingTime);
            //结束时图像的状态，是新图像，还是已经画了的旧图像，或者是已经完成了的图像
            json.put("end_status", state);
            //本次涂色结束之后的总面积
            json.put("current_complete_area", currentCompleteArea);

            // The last-enter values are read before the updates at the end of this method
            // overwrite them, so they describe the previous picture.
            json.put("picture_name_last_enter", RoundStats.getSavedPictureName());
            json.put("picture_source_last_enter", RoundStats.getSavedLastSource());
            String pictureName = RoundStats.getPictureName();
            String pictureSource = RoundStats.getLastSource();
            json.put("picture_name_last_enter_this_session", pictureName);
            json.put("picture_source_last_enter_this_session", pictureSource);

            // Sent as JSON under picture_page_show, the same name that logPictureShow uses for its
            // flat AppAnalytics event.
            logJsonEvent("picture_page_show", json);

            // These updates run after logging, so the next exit or click reads this picture as the
            // previous one.
            RoundStats.setSavedPictureLevel(status.getUnlockCount());
            RoundStats.setPictureName(status.getPictureId());
            RoundStats.setLastSource(source);
        } catch (Exception ignore) {

        }

    }

    public static void logPictureEnter(PictureStatus status, DrawSource source) {

        //返回的是自从调用appInstall到目前为止到本次调用此方法的test直接的天数区间
        int totalLogin = LoginTimeUtils.getLoginDayCount();
        String level = PictureStats.getInstance().getMilestoneText(totalLogin);
        int pictureShownTotal = PictureStats.getInstance().getShowTotal();
        int pictureShown = PictureStats.getInstance().getShowCountByLevel(totalLogin);
        // "1" when the picture is not in the painting state, else "0".
        String isFree = "" + (!status.isPainting() ? 1 : 0);

        String userType = AppUtil.isNewBuild() ? "new" : "old";
        String picClassification = EventLogger.getAnimationType(status);
        //按照每日来记事件的值
        if (!TextUtils.isEmpty(level)) {
            String event = "enter_" + level;
            Map<String, String> map = new HashMap<>(2);
            map.put("today_start", "" + pictureShown);
            map.put("total_start", "" + pictureShownTotal);
            map.put("PictureName", status.getPictureId());
            map.put("source", source.getSourceName());
            map.put("is_reward", isFree);
            AppAnalytics.logEvent(event, map);
        }

        LinkedHashMap<String, String> eventParameters = new LinkedHashMap<>();
        eventParameters.put("today_start", "" + (pictureShown));
        eventParameters.put("total_start", "" + pictureShownTotal);
        eventParameters.put("pic_name", status.getPictureId());
        eventParameters.put("source", source.getSourceName());
        eventParameters.put("is_reward", isFree);
        eventParameters.put("user_type", userType);                             //用户是不是新用户
        eventParameters.put("pic_classification", picClassification);           //pic class是否分类为static
        // Seven params, so picture_enter is always a single event.
        sendEventBatched("picture_enter", eventParameters);

        // The same params are sent again under a second name when the sandbox config is available.
        if (SandBoxConfig.isSandBoxAvailable()) {
            sendEventBatched("picture_enter_new_ui", eventParameters);
        }
        // Raises the round count that logJsonEvent reports as total_start_this_login.
        GameStats.incrementRoundCount();
        if (source.getSource() == DrawSource.SourceType.REFRESH_MAIN) {
            logMainRefresh();
            // Per logJsonEvent, this is the today_start count. When it equals 1 on a main-refresh
            // entry, this is the first picture started on this login day, and first_picture_begin
            // is cleared.
            if (PictureStats.getInstance().getShowCountByLevel(totalLogin) == 1) {
                AutopilotCache.removeGlobal("first_picture_begin");
            }
        }
        AutopilotCache.removeGlobal("picture_page_shown");
    }

    public static void logPictureShow(PictureStatus status, DrawSource source) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("pic_name", status.getPictureId());
        map.put("source", source.getSourceName());
        sendEventBatched("picture_page_show", map);
    }

    private static void logMainRefresh() {
        AutopilotCache.removeGlobal(TopicKeys.enterHomepageEvent);
    }

    public static void logPicturePrepared(PictureStatus status, DrawSource source) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("pic_name", status.getPictureId());
        map.put("source", source.getSourceName());
        sendEventBatched("picture_prepared", map);
    }

    public static void logPictureComplete(PictureStatus status, PictureEngine engine, DrawSource source) {
        // Read first, because logEventJsonComplete resets RoundStats after sending its JSON.
        long paintDuration = RoundStats.getTotalTimeSeconds();
        // Step 12.0 is sent on a new build's first completion; step 3.9 is also sent if that
        // completion happens on the first enter. logParamsOnce stops both from repeating.
        logNewUserStep("12.0");
        if (PictureStats.getInstance().isFirstEnter()) {
            logNewUserStep("3.9");
        }
        logPaintingTime(paintDuration);
        String sourceName = PictureStatistics.getTopicId(source);
        String sourceType = PictureStatistics.getTopicFor(status.getPictureType(), source);
        PictureStatistics.recordCompleteCount(sourceName, sourceType);
        PictureStatistics.recordCompleteTime((int) paintDuration, sourceName, sourceType);
        int totalLogin = LoginTimeUtils.getLoginDayCount();
        // These counters are created only to read the remaining bomb and bucket counts, and both
        // are unregistered at the end of this method.
        BombCounter bombCounter = new BombCounter();
        BucketCounter bucketCounter = new BucketCounter();
        int completeTotal = PictureStats.getInstance().getCompleteTotal();
        // A total of 1 marks the first completed picture ever, which clears
        // first_picture_complete.
        if (completeTotal == 1) {
            AutopilotCache.removeGlobal("first_picture_complete");
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        map.put("today_complete", "" + PictureStats.getInstance().getCompleteCount(totalLogin) );
        map.put("total_complete", "" + completeTotal);
        map.put("pic_name", status.getPictureId());
        // is_reward here is "true" or "false", while the enter events send "1" or "0".
        map.put("is_reward", "" + !status.isPainting());
        map.put("is_boom_run_out", bombCounter.getBombCount() <= 0 ? "1" : "0");
        map.put("is_paint_run_out", bucketCounter.getBucketCount() <= 0 ? "1" : "0");
        Map<String, String> dailyMap = new HashMap<>(3);
        dailyMap.put("boom_extra", "" + ToolPropsManager.getTotalBombCount());
        dailyMap.put("paint_extra", "" + ToolPropsManager.getTotalBucketCount());
        dailyMap.put("library", source.getSourceName());
        String milestone = PictureStats.getInstance().getMilestoneText(totalLogin);
        if (!TextUtils.isEmpty(milestone)) {
            String completeEvent = "complete_" + milestone;
            // Copied now, before the extra keys below are added, so complete_<milestone> carries
            // only the six params set so far.
            AppAnalytics.logEvent(completeEvent, new HashMap<>(map));
            AppAnalytics.logEvent("complete_tool_extra_" + milestone, dailyMap);
            // Sent only on milestone "1" with the sandbox config available, as one seven-param
            // event.
            if (milestone.equals("1") && SandBoxConfig.isSandBoxAvailable()) {
                LinkedHashMap<String, String> map2 = new LinkedHashMap<>();
                map2.put("today_complete", map.get("today_complete"));
                map2.put("total_complete", map.get("total_complete"));
                map2.put("pic_name", map.get("pic_name"));
                map2.put("is_reward", map.get("is_reward"));
                map2.put("boom_extra", dailyMap.get("boom_extra"));
                map2.put("source", source.getSourceName());
                map2.put("paint_extra", dailyMap.get("paint_extra"));
                sendEventBatched("complete_1_new_ui", map2);
            }
        }
        // After these adds, the map holds 13 entries, so picture_complete goes out as
        // picture_complete (seven) and picture_complete_1 (six).
        map.put("boom_extra", "" + ToolPropsManager.getTotalBombCount());
        map.put("paint_extra", "" + ToolPropsManager.getTotalBucketCount());
        map.put("source", source.getSourceName());
        map.put("user_type", AppUtil.isNewBuild() ? "new" : "old");
        map.put("pic_classification", getAnimationType(status));
        map.put("is_today_new", status.isStarted() ? "today_new_picture" : "old_picture");
        map.put("pic_level", "" + status.getUnlockCount());
        AutopilotCache.removeGlobal("picture_complete");
        sendEventBatched("picture_complete", map);
        // Saves the status again after the flat events, then builds the JSON event.
        PictureManagerAccess.getPictureManager().updatePicture(status);
        logEventJsonComplete(status, engine, source, paintDuration);
        bombCounter.unregister();
        bucketCounter.unregister();
        // Only in the magic runtime during the daily-challenge week, clears that topic's
        // first-seven-days completion key.
        if (AppUtil.isMagicRuntime() && DailyChallengeManager.getInstance().isWithinWeek()) {
            AutopilotCache.getInstance().remove(TopicKeys.homepagePictureTopic, "picture_complete_dc_first_7_days", AutopilotCache.CachePolicy.LifeTime);
        }
    }

    private static void logEventJsonComplete(PictureStatus status, PictureEngine engine, DrawSource source, long paintDuration) {
        // Exceptions are swallowed. RoundStats.reset below runs only when the JSON event was built
        // and sent without error.
        try {
            JSONObject json = new JSONObject();
            json.put("picture_name", status.getPictureId());
            json.put("picture_source", source.getSourceName());
            json.put("picture_area", engine.getPaintedCount());
            json.put("duration", paintDuration);
            json.put("current_complete_area", engine.getTotalRegions());
            json.put("picture_status", status.getState().toString());
            json.put("picture_level", status.getUnlockCount());
            json.put("pen_count", engine.getRegionIds().size());
            json.put("method", status.getDescription());
            json.put("base", status.getCategory());
            json.put("get_type", status.getPictureType());
            // Merges the per-round counters into the event; on a key clash, the outcome depends on
            // JsonUtils.mergeJson.
            json = JsonUtils.mergeJson(json, RoundStats.toJson());
            logJsonEvent("picture_complete", json);

            RoundStats.reset();
        } catch (Exception ignored) {

        }
    }

    public static void logPictureAbandonIfUnfinished(boolean abandoned, PictureStatus status, PictureEngine engine, DrawSource source) {
        // Only an abandoned picture that is not My Art is reported.
        if (abandoned) {
            if (!status.isMyArt()) {              // abandoned
                logPictureAbandon(status, engine, source);
            }
        }

    }

    private static void logPictureAbandon(PictureStatus status, PictureEngine engine, DrawSource source) {
        // Seconds from RoundStats, read before the JSON step below resets them.
        long duration = RoundStats.getTotalTimeSeconds();
        logPaintingTime(duration);

        String sourceName = PictureStatistics.getTopicId(source);
        String sourceType = PictureStatistics.getTopicFor(status.getPictureType(), source);
        PictureStatistics.recordAbandonCount(sourceName, sourceType);
        PictureStatistics.recordAbandonTime((int) duration, sourceName, sourceType);

        // Only two params, sent as a milestone event when the milestone text is not empty.
        Map<String, String> eventParameters = new HashMap<>();
        //这个事件定义为：用户退出一张图片绘制的事件
        eventParameters.put("pic_name", status.getPictureId());
        int completeTotal = PictureStats.getInstance().getCompleteTotal();
        eventParameters.put("total_complete", "" + completeTotal);
        int days = LoginTimeUtils.getLoginDayCount();
        String level = PictureStats.getInstance().getMilestoneText(days);
        if (!TextUtils.isEmpty(level)) {
            String event = "abandon_" + level;
            AppAnalytics.logEvent(event, eventParameters);
        }

        String userType = AppUtil.getBuildTag();
        LinkedHashMap<String, String> eventParameters2 = new LinkedHashMap<>();
        eventParameters2.put("source", source.getSourceName());
        //userType是new 或者是old
        eventParameters2.put("user_type", userType);
        eventParameters2.put("pic_classification", getAnimationType(status));
        eventParameters2.put("pic_name", status.getPictureId());
        eventParameters2.put("is_finish", "" + (status.isMyArt() ? "true" : "false"));
        eventParameters2.put("total_complete_quit", "" + completeTotal);

        // Six params, so picture_abandon is a single event.
        sendEventBatched("picture_abandon", eventParameters2);

        PictureManagerAccess.getPictureManager().updatePicture(status);

        // The JSON event mirrors the complete event. RoundStats is reset only if this block
        // finishes without an exception.
        JSONObject json = new JSONObject();
        try {
            json.put("picture_name", status.getPictureId());
            json.put("picture_source", source.getSourceName());
            json.put("picture_level", status.getUnlockCount());
            json.put("picture_status", status.getState().toString());
            json.put("duration", duration);
            json.put("current_complete_area", engine.getTotalRegions());
            json.put("picture_area", engine.getPaintedCount());
            json.put("pen_count", engine.getRegionIds().size());
            json.put("method", status.getDescription());
            json.put("base", status.getCategory());
            json.put("get_type", status.getPictureType());
            json = JsonUtils.mergeJson(json, RoundStats.toJson());
            logJsonEvent("picture_abandon", json);
            RoundStats.reset();
        } catch (Exception ignored) {

        }
    }

    //记录绘画页退到后台时的图片信息
    public static void logDrawingBackground(PictureStatus status, DrawSource source) {

        // Sent only as JSON through logMapEvent, so nothing is recorded while CgLogger logging is
        // disabled.
        Map<String, String> map = new HashMap<>();
        //把所有参数都储存在一个map里面
        map.put("pic_name", status.getPictureId());
        //记录图片的名字和图片的状态
        map.put("source", source.getSourceName());
        //picStatus指的是stared，painting，complete，或者stared locked或者complete但是没有完成，等等，等等
        map.put("picStatus", status.getState().toString());
        logMapEvent("drawing_background", map);
    }

    //用户点击特定图片的album中的某张图片的事件
    public static void logPictureClick(PictureStatus status, DrawSource source, boolean firstClick) {
        // The detailed click report and the click timestamp happen only on a first click. The
        // sandbox counter and the daily-challenge removal below run on every click.
        if (firstClick) {
            markPictureClick();
            logPictureClickDetails(status, source);

        }

        // On login day 0 with the sandbox available, a stored counter rises on each click. For
        // example, the third click sends today_click "3".
        if (SandBoxConfig.isSandBoxAvailable() && LoginTimeUtils.getLoginDayCount() == 0) {
            Map<String, String> map = new HashMap<>(2);
            int clickCount = SharedPrefsUtil.getInt("new_ui_first_day_click_count", 0) + 1;
            SharedPrefsUtil.putInt("new_ui_first_day_click_count", clickCount);
            map.put("today_click", "" + clickCount);
            map.put("picture_name", status.getPictureId());
            AppAnalytics.logEvent("picture_click_1_new_ui", map);
        }
        if (AppUtil.isMagicRuntime() && DailyChallengeManager.getInstance().isWithinWeek()) {
            AutopilotCache.getInstance().remove(TopicKeys.homepagePictureTopic, "picture_click_dc_first_7_days", AutopilotCache.CachePolicy.LifeTime);
        }
    }

    public static void logPictureClickDetails(PictureStatus status, DrawSource source) {
        // Step 3.0 for new builds, then the enter count is raised before the rest of the report.
        logNewUserStep("3.0");
        //更新过的pictureEnter的当前次数
        PictureStats.getInstance().incrementEnterCount();
        int picLevel = status.getUnlockCount();
        //将这一次的点击事件记录在案
        Map<String, String> map = new HashMap<>();

        map.put("source", source.getSourceName());
        //判断用户的状态是不是新用户
        map.put("user_type", AppUtil.getBuildTag());
        //表征当前的resource是static或者animated
        map.put("pic_classification", getAnimationType(status));

        map.put("is_today_new", status.isStarted() ? "today_new_picture" : "old_picture");

        map.put("pic_level", "" + picLevel);

        // Difference between user level and the picture's unlock count. For example, level 12 and
        // unlock count 9 give "3".
        map.put("user_pic_level_diff", "" + (UserLevel.Instance.getUserLevel() - picLevel));
        AppAnalytics.logEvent("picture_click", map);
        AutopilotCache.removeGlobal("picture_click");
        // For daily-challenge clicks only, sends the days from the picture's unlock time to now.
        if (source.getSource() == DrawSource.SourceType.DAILY_CHANGE) {
            LinkedHashMap<String, String> dailyMap = new LinkedHashMap<>();

            dailyMap.put("pic_name", status.getPictureId());

            dailyMap.put("today_pic_level_diff", Integer.toString(AppUtil.daysBetween(status.getUnlockTime(), Calendar.getInstance().getTimeInMillis())));

            sendEventBatched("daily_picture_click", dailyMap);
        }

        // With no saved previous picture, the last-game name is "undefined". If the name is saved
        // but unknown to the picture manager, a marker key holding null_ plus the name is added
        // instead of the last-game details.
        String lastName = RoundStats.getSavedPictureName();
        Map<String, Object> clickParams = new HashMap<>();

        clickParams.put("picture_name", status.getPictureId());
        //当前的点击事件的资源来源

        clickParams.put("picture_source", source.getSourceName());
        if (lastName != null) {
            clickParams.put("picture_name_last_game", lastName);
            PictureStatus lastStatus = PictureManagerAccess.getPictureManager().getPicture(lastName);
            if (lastStatus != null) {
                String lastSource = RoundStats.getSavedLastSource();
                String getType = lastStatus.getPictureType().getValue();
                // Records in Autopilot whether the player is continuing from a level or completion
                // recommendation.
                reportLastGameContinue(lastSource, getType);

                clickParams.put("picture_source_last_game", lastSource);
                clickParams.put("method_last_game", lastStatus.getDescription());
                clickParams.put("get_type_last_game", getType);
            } else {
                clickParams.put("logOnItemBaseClickException", "null_" + lastName);
            }

        } else {
            clickParams.put("picture_name_last_game", "undefined");
        }

        //目前存留于picManager的当前的状态
        if (PictureManagerAccess.getPictureManager().getCurrentPicture() != null) {
            clickParams.put("end_status_last_game", PictureManagerAccess.getPictureManager().getCurrentPicture().getState().toString());
        } else {
            clickParams.put("end_status_last_game", "undefined");
        }

        clickParams.put("picture_level", status.getUnlockCount());
        clickParams.put("picture_level_last_game", RoundStats.getSavedPictureLevel());
        clickParams.put("picture_status", status.getState().toString());
        clickParams.put("picture_browsed_before_click", GameStats.getPictureCount());
        clickParams.put("method", status.getDescription());
        clickParams.put("base", status.getCategory());
        clickParams.put("get_type", status.getPictureType().getValue());
        // picture_click is sent twice: the flat map above through AppAnalytics, and this fuller
        // map as JSON when CgLogger is on.
        logMapEvent("picture_click", clickParams);

        // Cleared so the next click reports only the pictures browsed since this one.
        GameStats.resetPictureCount();
    }

    private static void reportLastGameContinue(String lastSource, String getType) {

        // Compares against the name of a DrawSource built only to read its name. LEVEL_MAIN sets
        // the level-up or login topic by trigger type, COMPLETE_RECOMMEND sets the complete topic,
        // and any other source sets nothing.
        if (lastSource.equals(new DrawSource(DrawSource.SourceType.LEVEL_MAIN, null).getSourceName())) {
            if (getType.equals(PictureStatus.TriggerType.LEVEL_UP.getValue())) {
                AutopilotCache.getInstance().setDouble(TopicKeys.levelUpTopic, "continue", 1.0, AutopilotCache.CachePolicy.LifeTime);
            } else if (getType.equals(PictureStatus.TriggerType.LOGIN.getValue())) {
                AutopilotCache.getInstance().setDouble(TopicKeys.loginTopic, "continue", 1.0, AutopilotCache.CachePolicy.LifeTime);
            }
        } else if (lastSource.equals(new DrawSource(DrawSource.SourceType.COMPLETE_RECOMMEND, null).getSourceName())) {
            AutopilotCache.getInstance().setDouble(TopicKeys.completeTopic, "continue", 1.0, AutopilotCache.CachePolicy.LifeTime);
        }
    }

    //判断当前图片是动态的还是静态的
    public static String getAnimationType(PictureStatus status) {
        // A red dot on the status is the only thing that marks a picture as "animated".
        boolean animated = status.hasRedDot();
        if (animated) {
            return "animated";
        } else {
            return "static";
        }
    }


    public static void logSharePageShow(DrawSource source, PictureStatus status, boolean rateUsVisible) {
        Map<String, String> map = new HashMap<>();
        map.put("source", source.getSourceName());
        map.put("user_type", AppUtil.getBuildTag());
        map.put("pic_classification", getAnimationType(status));
        map.put("is_rate", rateUsVisible ? "true" : "false");
        AppAnalytics.logEvent("picture_share_page_show", map);
    }


    //把列表中展示过的图片以Json的形式批量记录
    public static void logPictureShowBatch() {

        // Each queued entry is a map with "id" and "source" keys, collected by GameStats as
        // pictures are shown.
        List<Map<String, String>> events = GameStats.getEvents();
        //如果events里面的内容都为空，
        if (events == null || events.size() == 0) {
            return;
        }
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < events.size(); i++) {
                JSONObject object = new JSONObject();
                String pictureName = events.get(i).get("id");
                PictureStatus status = PictureManagerAccess.getPictureManager().getPicture(pictureName);
                // Ids the picture manager cannot resolve are left out of the array.
                if (status == null) {
                    continue;
                }
                object.put("picture_name", pictureName);
                object.put("get_type", status.getPictureType());
                //获取每张图片的来源source
                object.put("picture_source", events.get(i).get("source"));

                object.put("method", status.getDescription());
                array.put(object);
            }
            json.put("picture_show", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logJsonEvent("picture_show", json);
        GameStats.clearEvents();
    }

    //这里一系列的事件是不会在flurry上传输的
    public static void increaseEraserUseCount(String pictureName) {
        // Per-picture counter whose key is the prefix plus the picture name. It starts at 0, so
        // the first call stores 1.
        int count = SharedPrefsUtil.getIntInPrefs("SandBox_Autopolit", "eraser_use_number" + pictureName, 0);
        SharedPrefsUtil.putIntInPrefs("SandBox_Autopolit", "eraser_use_number" + pictureName, count + 1);
    }

    public static void increaseWrongPaintCount(String pictureName) {
        int count = SharedPrefsUtil.getIntInPrefs("SandBox_Autopolit", "wrong_paint_num" + pictureName, 0);
        SharedPrefsUtil.putIntInPrefs("SandBox_Autopolit", "wrong_paint_num" + pictureName, count + 1);
    }

    public static void logFirstEraserUse() {
        // The flag defaults to true, meaning not yet done. It turns false after the first removal,
        // so the removal happens once per install.
        if (SharedPrefsUtil.getBooleanInPrefs("SandBox_Autopolit", "first_eraser_use_sequence_1", true)) {
            AutopilotCache.getInstance().remove("topic-6zb1ki89j", "first_eraser_use_sequence_1", AutopilotCache.CachePolicy.LifeTime);
            SharedPrefsUtil.putBooleanInPrefs("SandBox_Autopolit", "first_eraser_use_sequence_1", false);
        }
    }

    /**
     * The parameter is named millis, but callers in this class pass RoundStats seconds. Each call
     * overwrites the global painting_time value.
     */
    public static void logPaintingTime(double millis) {
        {
            AutopilotCache.setGlobalDouble("painting_time", millis);
        }
    }

    public static void logImageSequenceLifetime() {
        // Same once-per-install pattern as logFirstEraserUse, using its own flag key.
        if (SharedPrefsUtil.getBooleanInPrefs("SandBox_Autopolit", "image_sequence_1_lifetime", true)) {
            AutopilotCache.removeGlobal("image_sequence_1_lifetime");
            SharedPrefsUtil.putBooleanInPrefs("SandBox_Autopolit", "image_sequence_1_lifetime", false);
        }
    }

    //新用户经过某个步骤时记录一次，每个步骤只记录一次
    public static void logNewUserLoss(String id) {
        // Only new builds report, and each step id is sent once, using a flag keyed by the event
        // name plus the id.
        if (AppUtil.isNewBuild() && !SharedPrefsUtil.getBooleanInPrefs("SandBox_Autopolit", "sandbox_loss_of_new_users" + id, false)) {
            Map<String, String> parameters = new HashMap<>(1);
            parameters.put("step", id);
            //上传到平台上
            AppAnalytics.logEvent("sandbox_loss_of_new_users", parameters);
            SharedPrefsUtil.putBooleanInPrefs("SandBox_Autopolit", "sandbox_loss_of_new_users" + id, true);
        }
    }
    //记录用户当前的总等级
    public static void logLevel(int level) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("total_level", "" + level);
        sendEventBatched("level", map);
    }

    public static void logColdStartSession(int count) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("coldStart", "" + count);
        sendEventBatched("Session", map);
    }

    public static void logEventWithParam(String event, String key, String value) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        sendEventBatched(event, map);
    }

    /**
     * The network name is the key and the status code the value, batched as a one-param CGNetwork
     * event.
     */
    public static void logNetworkEvent(String network, int statusCode) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(network, "" + statusCode);
        sendEventBatched("CGNetwork", map);
    }

    public static void logInterstitialTime() {
        long current = System.currentTimeMillis();
        String param;
        long diff;
        // A lastRequestTime of 0 means no earlier request, so fetch_time is measured from app
        // start; otherwise will_time is measured from the previous request.
        if (AdDisplay.lastRequestTime == 0) {
            param = "fetch_time";
            diff = current - AdDisplay.appStartTime;
        } else {
            param = "will_time";
            diff = current - AdDisplay.lastRequestTime;
        }

        // The difference is cut to whole seconds before bucketing. For example, 45000 ms becomes
        // 45, which falls between the 30 and 60 bounds.
        final int[] limits = new int[]{0, 1, 3, 5, 10, 30, 60, 120, 300, 600};
        String result = AppUtil.formatRangeLabelWithSeparator((int) (diff / 1000), limits, "-");

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(param, result);
        sendEventBatched("CGInterstitial", map);
        // Resets the reference time so the next call measures from now.
        AdDisplay.lastRequestTime = System.currentTimeMillis();
    }

    public static void logJsonOnce(String eventName, JSONObject json) {
        // The key holds the whole JSON text, so identical content is sent once per install, while
        // any changed field or key order counts as new.
        String k = eventName + json.toString();
        if (!isJsonLogged(k)) {
            // Marked before sending, so a failed send is not retried.
            markJsonLogged(k);
            logJsonEvent(eventName, json);
        }
    }

    private static boolean isJsonLogged(String event) {
        return SharedPrefsUtil.getBooleanInPrefs(eventLogFileName, event, false);
    }

    private static void markJsonLogged(String event) {
        SharedPrefsUtil.putBooleanInPrefs(eventLogFileName, event, true);
    }

    public static void logMapEvent(String event, Map<String, ?> pairs) {
        // Builds the JSON only when CgLogger logging is enabled; logJsonEvent itself does not
        // check this.
        if (CgLogger.isLogEnabled()) {
            JSONObject json = new JSONObject(pairs);
            logJsonEvent(event, json);
        }
    }

    public static void logJsonEvent(String event, JSONObject json) {
        // A null object sends nothing.
        if (json == null) {
            return;
        }
        int totalLogin = LoginTimeUtils.getLoginDayCount();
        // Writes into the caller's JSONObject. Same-named keys, such as total_start from a caller,
        // are overwritten with these values.
        try {//所有上传的json元素都加上了这个六个元素
            json.put("n_player_level", UserLevel.Instance.getUserLevel());
            json.put("n_total_complete", PictureStats.getInstance().getCompleteTotal());
            json.put("n_today_complete", PictureStats.getInstance().getCompleteCount(totalLogin));
            json.put("total_start", PictureStats.getInstance().getShowTotal());
            json.put("total_start_this_login", GameStats.getRoundCount());
            json.put("today_start", PictureStats.getInstance().getShowCountByLevel(totalLogin));
        } catch (JSONException ignore) {

        }
        CgLogger.logEventJson(event, json);
    }

    public static void logPlacementMatch(String want, String got) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>(2);
        // "Yes" when both placement names are equal, else "No".
        map.put("placement_matched", want.equals(got) ? "Yes" : "No");
        map.put("placement_want", want);
        map.put("placement_got", got);
        sendEventBatched("PixelAds", map);
    }

    public static void logPageConversion(String page, String modeTag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("page", page);
        // For example, page "home" with modeTag "b" adds conversion "b-home". An empty or null tag
        // sends only the page.
        if (!TextUtils.isEmpty(modeTag)) {
            map.put("conversion", modeTag + "-" + page);
        }
        sendEventBatched("Page_Conversion", map);
    }

    public static void logRecommendSource(boolean canHostRecommend, String url) {
        // Only canHostRecommend is sent, as its string form.
        ErrorLogger.logEvent("Autopilot", "recommend_remote_or_local", String.valueOf(canHostRecommend));
    }

    public static void logFetchFailed(long appStart, long lastWill) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        // A positive lastWill means an interstitial was requested before, so time is measured from
        // that request; otherwise from app start. Whole seconds above 15 become ">15": 9 s sends
        // "9", and 20 s sends ">15".
        if (lastWill > 0) {
            long secs = (now - lastWill) / 1000;
            String value = secs > 15 ? ">15" : (secs + "");
            map.put("time_to_last_intertitial", value);
        } else {
            long secs = (now - appStart) / 1000;
            String value = secs > 15 ? ">15" : (secs + "");
            map.put("time_to_app_start", value);
        }
        sendEventBatched("enter_fetch_failed", map);

    }

    public static void logPictureLevelTopic(PictureStatus status) {
        // True only when exactly one picture has been shown in total, which adds the first_ prefix
        // to the removed key.
        boolean firstEnter = PictureStats.getInstance().getShowTotal() == 1;

        AutopilotCache.getInstance().remove("topic-74avot6zn", getCompletePercentTag(firstEnter, status), AutopilotCache.CachePolicy.LifeTime);

    }

    private static String getCompletePercentTag(boolean firstEnter, PictureStatus status) {
        String extend = getCompletePercent(status);

        String prefix = "";
        if (firstEnter) {
            prefix = "first_";
        }
        // When the label matches none of the four cases, only the prefix is returned: "" or
        // "first_".
        switch (extend) {
            case "100":
                prefix += "picture_complete_percent_100";
                break;
            case "50~100":
                prefix += "picture_complete_percent_50_100";
                break;
            case "0~50":
                prefix += "picture_complete_percent_0_50";
                break;
            case "0":
                prefix += "picture_complete_percent_0";
                break;
        }
        return prefix;
    }

    private static String getCompletePercent(PictureStatus status) {
        // Painted regions over total regions, times 100. Zero total regions gives NaN or Infinity
        // from float division rather than an exception.
        float completePercent = status.getPaintData().getPaintedCount() * 1.0F / status.getPaintData().getTotalRegions() * 100.0F;
        final int[] limits = new int[]{0, 50, 100};
        return AppUtil.formatRangeLabel(completePercent, limits);
    }

    public static void logCompleteRecommend(List<PictureStatus> statuses) {
        JSONObject json = new JSONObject();
        //将complete之后的推荐列表中的所有图片的属性都记录到event中上传
        try {
            // Keys carry the list index, so the first picture uses picture_name_0, method_0 and so
            // on.
            for (int i = 0; i < statuses.size(); i++) {
                json.put("picture_name_" + i, statuses.get(i).getPictureId());
                json.put("method_" + i, statuses.get(i).getDescription());
                json.put("base_" + i, statuses.get(i).getCategory());
                json.put("get_type_" + i, statuses.get(i).getPictureType());
                json.put("is_obtained_" + i, statuses.get(i).isLocked());
            }
        } catch (Exception ignore) {

        } finally {
            // Runs even after an exception, sending whatever keys were already put.
            logJsonEvent("complete_rec", json);
        }
    }

    public static void logTopicEvent(String event) {
        AutopilotCache.getInstance().remove("topic-74at9uelk", event, AutopilotCache.CachePolicy.LifeTime);
    }

    public static void logSettings(String key, String value) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        // Sent through ErrorLogger's chunked method, not AppAnalytics.
        ErrorLogger.logEventChunked("Settings", map);
    }

    public static void logLevelDialog(String text) {
        Map<String, String> map = new HashMap<>(1);
        map.put("level_dialog", text);
        // Written under the App_Exception event name with a level_dialog key, alongside error
        // reports from logError.
        AppAnalytics.logEvent("App_Exception", map);
    }

    public static void logLevelFreeze(boolean freezed) {
        Map<String, String> map = new HashMap<>(1);
        map.put("level_freeze", String.valueOf(freezed));
        AppAnalytics.logEvent("App_Exception", map);
    }

    public static void logRecommendEvents(PictureStatus.TriggerType triggerType, DrawSource source) {
        // Resolves the trigger topic and the source topic; logClickTopics skips empty ones.
        logClickTopics(
                PictureStatistics.getTopicFor(triggerType, source),
                PictureStatistics.getTopicId(source)
        );
    }

    public static void logClickTopics(String... topics) {
        for (String topic : topics) {
            if (!TextUtils.isEmpty(topic)) {
                // Each non-empty topic has its picture_click key removed from the lifetime cache.
                AutopilotCache.getInstance().remove(topic, "picture_click", AutopilotCache.CachePolicy.LifeTime);
            }
        }
    }

    public static void logCategoryShow(String category) {
        // The JSON show event is always attempted. The click-count event below goes only to new
        // builds and only with a non-empty category.
        try {
            JSONObject json = new JSONObject();
            json.put("category", category);
            logJsonEvent("category_show", json);
        } catch (Exception ignore) {

        }
        if (TextUtils.isEmpty(category) || !AppUtil.isNewBuild()) {
            return;
        }
        logEventPairs("Category_Click_Num", "category_click_num", category);
    }

    public static void logTagClick() {
        if (AppUtil.isNewBuild()) {
            // On new builds, the tag-use event is sent once per install. The new-user step check
            // applies to every build.
            logOnlyOnce("Category_Use_Num", "category_use_num", "1");
        }
        logStepEvent("click_tag");
    }

    private static final String NEW_USER_STEP = "new_user";

    //新用户的每个步骤只记录一次
    private static void logNewUserStep(String step) {
        // Only new builds report steps. Each step value is sent once per install through
        // logParamsOnce under the key new_user + "step" + value.
        if (AppUtil.isNewBuild()) {
            logParamsOnce(NEW_USER_STEP, "step", step);
        }
    }

    private static void logStepEvent(String event) {
        // Sends only while PictureStats reports no picture entered yet. logJsonOnce then limits
        // each step name to one send per install.
        if (!PictureStats.getInstance().isNotEntered()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("step", event);
            logJsonOnce("new_user_step", json);
        } catch (JSONException ignore) {

        }
    }

    public static void startLaunchTiming() {
        // Records step 1.0 and sets the base time for the launch steps and the cold launch, and
        // allows a new cold-launch event.
        logNewUserStep("1.0");

        launchStartTime = System.currentTimeMillis();
        coldLaunchLogged = false;
    }

    public static void logStep1_1() {
        logNewUserStep("1.1");
    }

    public static void logStep1_3() {
        logNewUserStep("1.3");

        // The first call per process sends step1 to launch_step_time. first_launch_step_time keeps
        // only the first value ever, through logValueOnce.
        if (!step1Logged) {
            long diff = System.currentTimeMillis() - launchStartTime;
            String value = formatFloatTime(diff);
            logEventPairs("launch_step_time", "step1", value);
            logValueOnce("first_launch_step_time", "step1", value);
        }
        step1Logged = true;
        // Refreshed on every call, not just the first, so step 3 measures from the latest 1.3
        // call.
        step13Time = System.currentTimeMillis();
    }

    public static void logStep1_4() {
        logNewUserStep("1.4");

        // Measured from step13Time, which is 0 until logStep1_3 runs, so logStep1_3 must come
        // first for a meaningful time.
        if (!step3Logged) {
            long diff = System.currentTimeMillis() - step13Time;
            String value = formatFloatTime(diff);
            logEventPairs("launch_step_time", "step3", value);
            logValueOnce("first_launch_step_time", "step3", value);
        }
        step3Logged = true;
        step14Time = System.currentTimeMillis();
    }

    public static void logStep1_2() {
        logNewUserStep("1.2");

        // Measured from launchStartTime, the same base as step 1.
        if (!step2Logged) {
            long diff = System.currentTimeMillis() - launchStartTime;
            String value = formatFloatTime(diff);
            logEventPairs("launch_step_time", "step2", value);
            logValueOnce("first_launch_step_time", "step2", value);
        }
        step2Logged = true;
    }

    public static void logStep2_0() {
        logNewUserStep("2.0");

        if (!step4Logged) {
            // Depends on logStep1_4 having set step14Time.
            long diff = System.currentTimeMillis() - step14Time;
            String value = formatFloatTime(diff);
            logEventPairs("launch_step_time", "step4", value);
            logValueOnce("first_launch_step_time", "step4", value);
        }
        step4Logged = true;
        step20Time = System.currentTimeMillis();
    }

    public static void logStep2_1() {
        logNewUserStep("2.1");

        if (!step5Logged) {
            // Depends on logStep2_0 having set step20Time.
            long diff = System.currentTimeMillis() - step20Time;
            String value = formatFloatTime(diff);
            logEventPairs("launch_step_time", "step5", value);
            logValueOnce("first_launch_step_time", "step5", value);
        }
        step5Logged = true;
    }

    public static void logHomeStep(boolean horizontal) {
        // Recorded only in portrait and when no activity is counted as in the foreground.
        if (!horizontal && BaseApplication.getForegroundActivityCount() == 0) {
            logStepEvent("home");
        }
    }

    public static void logLaunchStep1a(long time) {
        if (!launchStep1aLogged) {
            // The caller supplies the duration in milliseconds, bucketed by formatFloatTime.
            String value = formatFloatTime(time);
            logEventPairs("launch_step_time", "step1.a", value);
            logValueOnce("first_launch_step_time", "step1.a", formatFloatTime(time));
        }
        launchStep1aLogged = true;
    }

    public static void logLaunchStep1Index(long time, int index) {
        // Both sends go through logValueOnce, so even the launch_step_time event for an indexed
        // step is sent once per install.
        logValueOnce("first_launch_step_time", "step1." + index, formatFloatTime(time));
        logValueOnce("launch_step_time", "step1." + index, formatFloatTime(time));
    }

    public static void logStep2_2() {
        logNewUserStep("2.2");

    }

    public static void logStep4_0() {
        logNewUserStep("4.0");

        if (PictureStats.getInstance().isFirstEnter()) {
            logNewUserStep("3.1");
        }
    }

    public static void logEnterError(String error) {
        logEventPairs("enter_error", "err", error);
    }

    public static void logNoNetwork(String key) {
        logEventPairs("no_network", "err", key);
    }

    public static void logWaitExit(boolean largeScreen) {
        // Large screens send nothing. Otherwise the exit is sent, along with the time since the
        // last picture click.
        if (!largeScreen) {
            logEventPairs("wait_exit", "wait_exit", "wait_exit");
            logWaitTime();
        }
    }

    public static void logBackStep() {
        // Step 2.3 applies only before any picture has been shown.
        if (PictureStats.getInstance().getShowTotal() == 0) {
            logNewUserStep("2.3");
        }
        logStepEvent("back");
    }

    public static void logStep5_0() {
        logNewUserStep("5.0");

        if (PictureStats.getInstance().isFirstEnter()) {
            logNewUserStep("3.2");
        }
        // Also sends the loading time measured from markPictureLoadStart.
        logLoadingTime();
    }

    public static void logStep6_0() {
        logNewUserStep("6.0");

        if (PictureStats.getInstance().isFirstEnter()) {
            logNewUserStep("3.3");
        }
    }

    public static void logStep7_0() {
        logNewUserStep("7.0");

        if (PictureStats.getInstance().isFirstEnter()) {
            logNewUserStep("3.4");
        }
    }

    public static void logStep8_0() {
        logNewUserStep("8.0");

        if (PictureStats.getInstance().isFirstEnter()) {
            logNewUserStep("3.5");
        }
    }

    public static void logStep9_0() {
        logNewUserStep("9.0");

        if (PictureStats.getInstance().isFirstEnter()) {
            logNewUserStep("3.6");
        }
        // Each call also adds one to the round's drag count.
        RoundStats.incrementDragCount();
    }

    public static void logStep10_0() {
        logNewUserStep("10.0");

        if (PictureStats.getInstance().isFirstEnter()) {
            logNewUserStep("3.7");
        }
        // Each call also adds one to the round's zoom count.
        RoundStats.incrementZoomCount();
    }

    public static void logStep11_0() {
        logNewUserStep("11.0");

        if (PictureStats.getInstance().isFirstEnter()) {
            logNewUserStep("3.8");
        }
    }

    public static void logClickBanner() {
        logStepEvent("click_banner");
    }

    public static void logResetClick() {
        logStepEvent("click_reset");
    }

    public static void logSlideBanner(boolean horizontal) {
        if (!horizontal) {
            logStepEvent("slide_banner");
        }
    }

    public static void logStep13_0() {
        logNewUserStep("13.0");
    }

    public static void logBannerSlideDirection(boolean up) {
        logNewUserStep("14.0");
        // The step event name reflects the slide direction: slide_up or slide_down.
        logStepEvent(up ? "slide_up" : "slide_down");
    }

    public static void logClickMyArt() {
        logNewUserStep("15.0");
        logStepEvent("click_myart");
    }

    public static void doNothing(boolean statusBar) {
    }

    public static void markPictureClick() {
        pictureClickTime = System.currentTimeMillis();
        // Stores the click time before the step event, for logPictureEnterTime and logWaitTime.
        logStepEvent("click_picture");
    }

    public static void markPictureLoadStart() {
        pictureLoadStartTime = System.currentTimeMillis();
    }

    public static void markPictureDownloadStart() {
        pictureDownloadStartTime = System.currentTimeMillis();
    }

    //把毫秒时长按秒分段
    private static String formatLongTime(long time) {
        // Converts milliseconds to seconds before bucketing. For example, 2500 ms becomes 2.5,
        // which falls between the 2 and 3 bounds.
        return AppUtil.formatRangeLabelWithSeparator(time / 1000.0F, new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 15, 20, 30, 60}, "~");
    }

    private static String formatFloatTime(float time) {
        // Buckets milliseconds directly. For example, 420 falls between the 300 and 500 bounds.
        return AppUtil.formatRangeLabelWithSeparator(time, new int[]{0, 50, 100, 300, 500, 1000, 2000, 3000, 5000}, "~");
    }

    public static void logColdLaunch() { //这一块统计的是app的每次冷启动并统计其时间,
        // Only the first call after startLaunchTiming is reported; later calls return at once.
        if (coldLaunchLogged) {
            return;
        }
        coldLaunchLogged = true;
        long duration = System.currentTimeMillis() - launchStartTime;
        logEventPairs("app_cold_launch", "cold_launch", formatLongTime(duration));
        if (AppUtil.isNewBuild()) {
            // New builds also record the first launch time, once per install.
            logOnlyOnce("first_launch_time", "launch_time", formatLongTime(duration));
        }
    }

    public static void logPictureEnterTime() {
        // If markPictureClick never ran, pictureClickTime is 0, and the duration is the full
        // current time, landing in the top bucket.
        long duration = System.currentTimeMillis() - pictureClickTime;
        logEventPairs("picture_enter_time", "enter_time", formatLongTime(duration));
    }

    public static void logWaitTime() { //点击picture到退出之间的间隔时间长度
        long duration = System.currentTimeMillis() - pictureClickTime;
        logEventPairs("enter_waiting_time", "wait_time", formatLongTime(duration));
    }

    public static void logLoadingTime() { //开始加载picture到收到picture内容之间的时间间隔
        // Measured from markPictureLoadStart.
        long duration = System.currentTimeMillis() - pictureLoadStartTime;
        logEventPairs("picture_loading_time", "loading_time", formatLongTime(duration));
    }

    public static void logDownloadTime() { //开始下载picture到现在的时间间隔
        // Measured from markPictureDownloadStart.
        long duration = System.currentTimeMillis() - pictureDownloadStartTime;
        logEventPairs("picture_download_time", "download_time", formatLongTime(duration));
    }

}
