package net.vallara.logevent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the event logger's stored state: session times, consent, ids and the upload count,
 * in its own SharedPreferences.
 */
public class PrefsStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("trident_event_log", Context.MODE_PRIVATE);
    }

    public static void setSessionStartTime(Context context, long time) {
        prefs(context).edit().putLong("session_start_time", time).apply();
    }

    /** Milliseconds since the current session started. */
    public static long getSessionElapsedMillis(Context context) {
        return System.currentTimeMillis() - prefs(context).getLong("session_start_time", System.currentTimeMillis());
    }

    public static long getFirstSessionStartTime(Context context) {
        return prefs(context).getLong("first_session_start_time", 0);
    }

    public static void setFirstSessionStartTime(Context context, long time) {
        prefs(context).edit().putLong("first_session_start_time", time).apply();
    }

    public static long getLastSessionEndTime(Context context) {
        return prefs(context).getLong("last_session_end_time", 0);
    }

    public static void setLastSessionEndTime(Context context, long time) {
        prefs(context).edit().putLong("last_session_end_time", time).apply();
    }

    public static float getTotalUsageSeconds(Context context) {
        return prefs(context).getFloat("total_usage_seconds", 0);
    }

    public static void setTotalUsageSeconds(Context context, float seconds) {
        prefs(context).edit().putFloat("total_usage_seconds", seconds).apply();
    }

    /** The user's GDPR consent, or null while it is not known. */
    public static Boolean getGdprConsent(Context context) {
        SharedPreferences p = prefs(context);
        return p.contains("gdpr_consent") ? p.getBoolean("gdpr_consent", false) : null;
    }

    public static void setGdprConsent(Context context, boolean consent) {
        prefs(context).edit().putBoolean("gdpr_consent", consent).apply();
    }

    public static String getAdSegmentId(Context context) {
        return prefs(context).getString("ad_segment_id", "");
    }

    public static void setAdSegmentId(Context context, String id) {
        prefs(context).edit().putString("ad_segment_id", id).apply();
    }

    public static String getCustomerUserId(Context context) {
        return prefs(context).getString("customer_user_id", "");
    }

    public static void setCustomerUserId(Context context, String id) {
        prefs(context).edit().putString("customer_user_id", id).apply();
    }

    /** A random id made once per installation. */
    public static synchronized String getInstallationUuid(Context context) {
        String id = prefs(context).getString("installation_uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("installation_uuid", id).apply();
        }
        return id;
    }

    public static int getRequestCount(Context context) {
        return prefs(context).getInt("request_count", 0);
    }

    public static synchronized void incrementRequestCount(Context context) {
        prefs(context).edit().putInt("request_count", getRequestCount(context) + 1).apply();
    }

    /** A random segment 0-9999 chosen once per installation. */
    public static synchronized int getUserSegment(Context context) {
        int segment = prefs(context).getInt("user_segment", -1);
        if (segment < 0) {
            segment = new Random().nextInt(10000);
            prefs(context).edit().putInt("user_segment", segment).apply();
        }
        return segment;
    }

    /** Records the app version the sessions ran with. */
    public static void saveVersionInfo(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            prefs(context).edit().putString("app_version", version).apply();
        } catch (PackageManager.NameNotFoundException e) {
            AcbLogger.errorMessage("no package info: " + e);
        }
    }
}
