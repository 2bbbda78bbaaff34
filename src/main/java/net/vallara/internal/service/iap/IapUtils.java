/*
 * Helpers for the in-app purchase code. getWorkerLooper shares one background thread,
 * parseResponseCode reads the status from a reply bundle, describeResponseCode labels that status,
 * and getItemType picks the item-type string.
 */
package net.vallara.internal.service.iap;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

public final class IapUtils
{
    private static HandlerThread workerThread;

    /**
     * The first call creates and starts the thread, and later calls reuse it, so every handler
     * built on this looper shares one queue. The thread is started before getLooper because
     * getLooper returns null for a thread that was never started.
     */
    static Looper getWorkerLooper()
    {
        if(workerThread == null)
        {
            workerThread = new HandlerThread("IAPWorker");
            workerThread.start();
        }
        return workerThread.getLooper();
    }

    /**
     * An absent key counts as success and returns 0. Integer values are returned as they are, and
     * Long values are narrowed to int by the cast.
     */
    static int parseResponseCode(final Bundle bundle)
    {
        if(bundle != null)
        {
            final Object obj = bundle.get("RESPONSE_CODE");
            if(obj == null)
            {
                return 0;
            }
            if(obj instanceof Integer)
            {
                return ((Integer)obj).intValue();
            }
            if(obj instanceof Long)
            {
                return (int) ((Long) obj).longValue();
            }
        }
        // missing bundle or unexpected type is treated as a fatal error
        return 6;
    }

    /**
     * Codes 0 to 8 each get a label; any other value, negative or above 8, yields unknown_error.
     */
    static String describeResponseCode(final int code)
    {
        switch (code)
        {
            case 0:
                return "ok";
            case 1:
                return "cancelled";
            case 3:
                return "service_unavailable";
            case 4:
                return "item_unavailable";
            case 5:
                return "developer_error";
            case 6:
                return "fatal_error";
            case 7:
                return "item_already_owned";
            case 8:
                return "item_not_owned";
            case 2:
                return "network_connection_broken";
        }
        return "unknown_error";
    }

    static String getItemType(final boolean sub)
    {
        return sub ? "subs" : "inapp";
    }
}
