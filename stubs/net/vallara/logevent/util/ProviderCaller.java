package net.vallara.logevent.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import net.vallara.logevent.inner.BackgroundHandler;

/**
 * Stand-in for the event logger's calls to its content provider (TridentProvider), now or on its
 * background thread. A provider that is not there is logged, not thrown.
 */
public class ProviderCaller {
    public static void callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        try {
            context.getContentResolver().call(uri, method, arg, extras);
        } catch (RuntimeException e) {
            AcbLogger.errorMessage("call " + method + " failed: " + e);
        }
    }

    public static void callProviderAsync(final Context context, final Uri uri, final String method, final String arg, final Bundle extras) {
        BackgroundHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callProvider(context, uri, method, arg, extras);
            }
        });
    }
}
