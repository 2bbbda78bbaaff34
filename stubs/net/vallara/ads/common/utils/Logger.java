package net.vallara.ads.common.utils;

import android.util.Log;

/**
 * Stand-in for the ad framework's logger (common.util.Logger and common.utils.Logger, with the
 * short names d/w/e pointed at debug/warn/error). Writes to logcat; debug output only in debug mode.
 */
public class Logger {
    private static final String TAG = "AcbAds";

    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void verbose(String tag, String message) {
        if (isDebugEnabled()) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String message) {
        warn(TAG, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
