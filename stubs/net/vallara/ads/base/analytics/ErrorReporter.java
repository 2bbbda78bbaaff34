package net.vallara.ads.base.analytics;

import android.util.Log;

/**
 * Stand-in for the ad framework's report of misuse found in debug builds: logs it.
 */
public class ErrorReporter {
    public static void report(String message) {
        Log.e("AcbAds", message);
    }
}
