/*
 * Sends analytics events to two sinks: an HTTP upload endpoint taken from config, and the
 * TridentLogger event library. initAnalytics must run first. It initialises TridentLogger, loads
 * or creates a persistent user segment, and uses that segment to decide whether this install is
 * sampled for upload. It then records the time of any version upgrade, logs app_launch and
 * subscribes to session start and end events. Every event goes through logEventJson, which merges
 * the caller's attributes with a cached set of device and install fields and wraps the result as
 * {"data":[entry]}.
 */
package com.talsaria.analytics;

import android.os.Build;
import android.text.TextUtils;

import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.JsonUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgLogger {

    /**
     * Persistent random number in 0..9998, compared against a per-country config portion to decide
     * which installs upload logs; set by initUserSegment.
     */
    private static int userSegment;
    /**
     * Built once, on the first event, by getCommonParams and reused for every later event, so its
     * values reflect the moment it was first built.
     */
    private static JSONObject commonParams;
    /**
     * Set on each session start and read by the session-end listener to compute the duration.
     */
    private static Long sessionStartTime;

    private static com.tormerio.commons.events.EventObserver sessionStartListener = new com.tormerio.commons.events.EventObserver() {
        @Override
        public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
            sessionStartTime = System.currentTimeMillis();
            logEventJson("session_start", new JSONObject());
        }
    };

    private static com.tormerio.commons.events.EventObserver sessionEndListener = new com.tormerio.commons.events.EventObserver() {
        @Override
        public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
            JSONObject attributes = new JSONObject();
            try {
                // Duration in whole seconds, e.g. 125400 ms elapsed gives 125. If no session start
                // was received, sessionStartTime is null and unboxing it throws; the catch
                // swallows that and session_end is sent without a duration.
                attributes.put("session_duration", (System.currentTimeMillis() - sessionStartTime) / 1000);
            } catch (Exception e) {
            }
            logEventJson("session_end", attributes);
        }
    };

    /**
     * Sampling result from initLogPortion; it is only the first of the two conditions checked by
     * isLogEnabled.
     */
    private static boolean logEnabled;
    /**
     * Exact response body, trailing newline included, that an upload must return to count as a
     * success.
     */
    private static String emptyResponse = "{\"meta\":{\"code\":200}}\n";

    static void reportError(final String eventName, String errorMessage) {
        sendErrorEvent(eventName, errorMessage);
    }

    public static void initAnalytics() {
        // TridentLogger is initialised before the gate below, so its own switch decides whether it
        // starts, independent of upload sampling.
        TridentLogger.init(com.tormerio.app.framework.AppContext.getContext());

        // Order matters: initLogPortion compares against the segment set here, and
        // checkVersionUpgrade must save the upgrade time before the first event builds the cached
        // common params.
        initUserSegment();
        initLogPortion();
        checkVersionUpgrade();
        // When both sinks are off, neither app_launch nor the session observers are registered for
        // this process.
        if (!isLogEnabled() && !TridentLogger.isSwitchOn()) {
            return;
        }

        final JSONObject attributes = new JSONObject();
        try {
            attributes.put("first_login_time", formatTime(getFirstLaunchTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEventJson("app_launch", attributes);
        com.tormerio.commons.events.EventManager.addObserver("hs.app.session.SESSION_START", sessionStartListener);
        com.tormerio.commons.events.EventManager.addObserver("hs.app.session.SESSION_END", sessionEndListener);
    }

    /**
     * Wraps the map as a JSONObject and follows the same path as logEventJson.
     */
    public static void logEventMap(String event, Map<String, Object> attributes) {
        logEventJson(event, new JSONObject(attributes));
    }

    public static void logEventJson(String event, JSONObject attributes) {
        // Continues when either sink is on: the sampled upload with its feature switch, or the
        // TridentLogger config switch.
        if (!isLogEnabled() && (!TridentLogger.isSwitchOn()))  //首先判断是否可以log
            return;

        // A null attribute object is replaced so that the action key can always be added.
        if (attributes == null)
            attributes = new JSONObject();
        final String eventName = event;
        final JSONObject postData = new JSONObject();
        JSONArray postArray = new JSONArray();
        final JSONObject entry;
        // The caller's attribute object is modified in place, because action is written into it
        // before the merge.
        try {
            attributes.put("action", event);  //添加事件参数
            entry = JsonUtils.mergeJson(attributes, getCommonParams());   //合并公共参数和log参数
            // Send time in UTC, added after the merge so that each event carries its own time even
            // though the common params are cached.
            entry.put("log_time", CgLogger.formatDate(new Date()));
            postArray.put(entry);
            postData.put("data", postArray);
        } catch (Exception e) {
            // Any JSON failure drops the event for both sinks without reporting it.
            return;
        }

        logDebug(entry.toString());

        // Only installs that are sampled and have ESEnable on upload over HTTP; the TridentLogger
        // call below runs either way and checks its own state.
        if(isLogEnabled()) {
            // Endpoint and signature settings come from the Application section of config, with
            // built-in defaults when they are absent.
            String esURL = com.tormerio.commons.config.ConfigManager.getString("https://dev-service.example/app/upload/log",
                    new String[]{"Application", "ES_URL"});
            String esSigHashKey = com.tormerio.commons.config.ConfigManager.getString("YOUR_ES_SIG_HASH_KEY",
                    new String[]{"Application", "ESSigHashKey"});
            String esSigKey = com.tormerio.commons.config.ConfigManager.getString("1", new String[]{"Application", "ESSigKey"});
            net.vallara.common.http.HttpConnection hRequest = new net.vallara.common.http.HttpConnection(esURL, net.vallara.common.http.HttpConnection.HttpMethod.POST, postData);
            hRequest.setSignature(esSigHashKey, esSigKey);
            hRequest.setConnectionListener(new net.vallara.common.http.HttpConnection.ConnectionListener() {
                @Override
                public void onConnectionFinished(net.vallara.common.http.HttpConnection v) {
                    // Success is an exact string match against emptyResponse; any other body is
                    // reported under the event name with an empty message.
                    if(!v.getResponseString().equals(emptyResponse))
                        reportError(eventName, "");
                }

                @Override
                public void onConnectionFailed(net.vallara.common.http.HttpConnection v, net.vallara.common.utils.RequestError error) {
                    // A failed request reports the library's error message under the original
                    // event name.
                    reportError(eventName, error.getMessage());
                }
            });
            hRequest.startAsync();
        }
        // Receives the same {"data":[entry]} payload as the upload, with no category.
        TridentLogger.logEvent(event, null, postData);
    }

    /**
     * Errors go to AppAnalytics as ES_log_error, carrying the failing event name and its message.
     */
    private static void sendErrorEvent(String event, String message) {
        Map<String,String> attributes = new HashMap<>();
        attributes.put("eventName", event);
        attributes.put("error" ,message);
        com.tormerio.app.analytics.AppAnalytics.logEvent("ES_log_error", attributes);
    }

    /**
     * 把Date转换成时间格式字符串
     */
    public static String formatDate(Date date) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        // With the UTC zone and a literal Z, the output is UTC whatever the device's time zone is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Same UTC format as formatDate, but takes epoch milliseconds; used for the first-launch and
     * upgrade times.
     */
    public static String formatTime(long time) {
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public static void logClick(String buttonName) {
        // Empty or null names are dropped. Otherwise the event is "click" with the attribute click
        // set to the name, and logEventJson adds action=click.
        if (TextUtils.isEmpty(buttonName))
            return;
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("click", buttonName);
        logEventMap("click", attributes);
    }

    private static void logDebug(String info){
    }

    /**
     * Upload needs both the local sampling flag and the ESEnable feature switch; a config read
     * that throws counts as off.
     */
    public static boolean isLogEnabled() {
        if (!logEnabled)
            return false;

        try {
            return com.tormerio.commons.config.ConfigManager.getBoolean(false, new String[]{"Application", "FeatureSwitch", "ESEnable"});
        } catch (Exception e) {
            return false;
        }
    }


    private static void initUserSegment() {
        // The stored segment is reused across launches; -1 means none has been saved yet.
        int userSegment = SharedPrefsUtil.getIntInPrefs("CG_Log_Config", "User_Segment", -1);
        if (userSegment == -1) {
            // nextFloat is in [0,1), so the segment lies in 0..9998; for example, 0.25 gives 2499.
            userSegment = (int) (new Random().nextFloat() * 9999);
            SharedPrefsUtil.putIntInPrefs("CG_Log_Config", "User_Segment", userSegment);
        }
        CgLogger.userSegment = userSegment;
    }

    private static void initLogPortion() {
        // The default portion is 999 for non-US locales and 9999 for US; config can override it
        // under the country key US or Other.
        int maxNum = 999;
        String country = "Other";
        if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
            country = "US";
            maxNum = 9999;
        }
        try {
            // Segments up to and including the portion are sampled. With the defaults, segment
            // 2499 uploads on a US locale (2499 <= 9999) but not elsewhere (2499 > 999), so
            // roughly one install in ten outside the US uploads.
            logEnabled = userSegment <= com.tormerio.commons.config.ConfigManager.getInt(maxNum,
                    new String[]{"Application", "CGLogPortion", country});
        } catch (Exception e) {
            // If the config lookup throws, the country default decides.
            logEnabled = userSegment <= maxNum;
        }

    }

    public static long getFirstLaunchTime() {
        return com.tormerio.app.framework.AppContext.getFirstLaunchInfo().launchTime;
    }

    /**
     * Because the object is never rebuilt, values such as login_day_count, user_level and
     * app_version stay as they were when the first event was sent, for the rest of the process.
     */
    private static JSONObject getCommonParams() {
        if (commonParams == null) {
            commonParams = new JSONObject();
            try {
                commonParams.put("uid", com.tormerio.app.framework.AppContext.getInstallId());
                commonParams.put("user_segment", CgLogger.userSegment);
                commonParams.put("ProductName", com.tormerio.app.framework.AppContext.getContext().getApplicationInfo().packageName);
                commonParams.put("platform", "android");
                // The day count is reported 1-based, so the first day is sent as 1.
                commonParams.put("login_day_count", LoginTimeUtils.getLoginDayCount() + 1);
                commonParams.put("language", Locale.getDefault().getLanguage());
                commonParams.put("country", Locale.getDefault().getCountry());
                commonParams.put("app_version", com.tormerio.app.framework.AppContext.getCurrentLaunchInfo().versionName);
                commonParams.put("os_version", com.tormerio.app.framework.AppContext.getCurrentLaunchInfo().osVersion);
                commonParams.put("device_type", AppUtil.isLargeScreen() ? "pad" : "phone");
                commonParams.put("device_brand", android.os.Build.MANUFACTURER);
                commonParams.put("device_model", Build.MODEL);
                commonParams.put("DeviceType", AppUtil.isLargeScreen() ? "android_pad" : "android_phone");
                commonParams.put("first_launch_app_version", com.tormerio.app.framework.AppContext.getFirstLaunchInfo().versionCode);
                String media = InstallInfo.getMedia();
                commonParams.put("media", media);
                commonParams.put("campaignID", InstallInfo.getCampaignId());
                commonParams.put("campaign", InstallInfo.getCampaign());
                commonParams.put("user_level", com.tormerio.commons.config.ConfigManager.getInt(-1, new String[]{"user_level"}));
                commonParams.put("first_login_time", formatTime(getFirstLaunchTime()));
                // This is the time saved by checkVersionUpgrade; if nothing was saved, the read
                // falls back to the current time.
                commonParams.put("first_login_time_on_latest_version", formatTime(CgLogger.getSavedLoginTime()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return commonParams;
    }

    private static void checkVersionUpgrade() {
        int lastVersionCode = getSavedVersionCode();
        int currentVersionCode = com.tormerio.app.framework.AppContext.getCurrentLaunchInfo().versionCode;
        // On the first run the saved code is -1, so any real version counts as an upgrade; e.g.
        // saved 41 and current 42 store the current time and the code 42.
        if (currentVersionCode > lastVersionCode) {
            // 版本号变大说明是版本更新，保存当前时间
            saveLoginTime();
            SharedPrefsUtil.putIntInPrefs("CGLogInfo", "versionCode", currentVersionCode);
        }
    }

    private static int getSavedVersionCode() {
        return SharedPrefsUtil.getIntInPrefs("CGLogInfo", "versionCode", -1);
    }

    private static void saveLoginTime() {
        SharedPrefsUtil.putLongInPrefs("CGLogInfo", "loginTime", System.currentTimeMillis());
    }

    private static long getSavedLoginTime(){
        // Defaults to the current time when no upgrade time has been stored.
        return SharedPrefsUtil.getLongInPrefs("CGLogInfo", "loginTime", System.currentTimeMillis());
    }

}
