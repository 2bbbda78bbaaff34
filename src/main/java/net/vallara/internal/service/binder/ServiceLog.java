/*
 * Writes debug lines to the Android log under an AcbService tag, with an optional suffix joined by
 * a hyphen, such as AcbService-IapManager. The static debug path checks the logging flag on every
 * call. Instances read the flag and build the tag once, at construction.
 */
package net.vallara.internal.service.binder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class ServiceLog
{
    private final boolean enabled;
    private final String tag;

    public static void debug(final Context context, String message)
    {
        println(context, Log.DEBUG, null, message);
    }

    private static void println(Context context, int severity, String tag, String message)
    {
        final boolean enabled = TextUtil.isLoggingEnabled(context);
        if (!enabled)
        {
            return;
        }
        final String prefix = "AcbService";
        tag = TextUtils.isEmpty(tag) ? prefix : (prefix + "-" + tag);
        Log.println(severity, tag, message);
    }

    public ServiceLog(Context context, String tag)
    {
        this.enabled = TextUtil.isLoggingEnabled(context);
        tag = TextUtils.isEmpty(tag) ? "AcbService" : ("AcbService-" + tag);

        this.tag = tag;
    }

    /**
     * With no context there is no flag to read, so this instance always logs.
     */
    public ServiceLog(String tag)
    {
        this.enabled = true;
        tag = TextUtils.isEmpty(tag) ? "AcbService" : ("AcbService-" + tag);

        this.tag = tag;
    }

    /**
     * Joins the arguments with single spaces, so log("sku:", "a") prints "sku: a"; a null array
     * prints nothing.
     */
    public void log(Object... objects)
    {
        if (!enabled)
        {
            return;
        }
        if (objects == null)
        {
            return;
        }
        Log.println(Log.DEBUG, tag, TextUtils.join(" ", objects));
    }
}
