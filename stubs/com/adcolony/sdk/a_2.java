package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AdColony (the SDK's class AdColony, obfuscated a_2). No ad ever loads: every
 * interstitial request answers "not filled" to its listener on the main thread.
 */
public class a_2 {
    private static c appOptions;
    private static l rewardListener;

    /** getAppOptions */
    public static c b() {
        return appOptions;
    }

    /** setAppOptions */
    public static void a(c options) {
        appOptions = options;
    }

    /** configure */
    public static void a(Context context, c options, String appId, String[] zoneIds) {
        appOptions = options;
    }

    /** requestInterstitial */
    public static void a(final String zoneId, final h listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new m(zoneId));
            }
        });
    }

    /** setRewardListener */
    public static void a(l listener) {
        rewardListener = listener;
    }
}
