package net.vallara.internal.service.binder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's small helpers of the IAP service code.
 */
public class TextUtil {
    /** Logging is on in debuggable builds. */
    public static boolean isLoggingEnabled(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True for Boolean true and for the text "true" or "1". */
    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /** The handler given, or one on the calling thread's looper (the main looper if it has none). */
    public static Handler resolveHandler(Handler handler) {
        if (handler != null) {
            return handler;
        }
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static String valueOrDefault(String value, String def) {
        return value != null ? value : def;
    }
}
