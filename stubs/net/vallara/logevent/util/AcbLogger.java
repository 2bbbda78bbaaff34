package net.vallara.logevent.util;

import android.util.Log;

/**
 * Stand-in for the event logger's own log: silent until switched on (in debuggable apps).
 */
public class AcbLogger {
    private static final String TAG = "Trident";
    private static volatile boolean enabled;
    /** Whether logged json is pretty-printed (see JsonUtils.formatJson). */
    public static volatile boolean prettyJson;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void debugMessage(String message) {
        debug(TAG, message);
    }

    public static void errorMessage(String message) {
        error(TAG, message);
    }

    /** Logs the message with the class and method that logged it. */
    public static void logWithLocation(String message) {
        if (enabled) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + "(): " + message);
        }
    }
}
