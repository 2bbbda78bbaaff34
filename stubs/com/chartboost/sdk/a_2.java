package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Chartboost (the SDK's class Chartboost, obfuscated a_2). No ad ever loads: no
 * rewarded video is ever cached, and a cache request answers "no ad found" to the delegate on the
 * main thread. Start-up needs nothing; the lifecycle calls do nothing.
 */
public class a_2 {
    private static b_2 delegate;

    /** hasRewardedVideo */
    public static boolean a(String location) {
        return false;
    }

    /** cacheRewardedVideo */
    public static void b(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.c(location, com.chartboost.sdk.b.a_2.b.NO_AD_FOUND);
                }
            }
        });
    }

    /** showRewardedVideo */
    public static void c(String location) {
    }

    /** startWithAppId */
    public static void a(Activity activity, String appId, String appSignature) {
    }

    /** restrictDataCollection */
    public static void a(Context context, boolean restrict) {
    }

    /** setAutoCacheAds */
    public static void a(boolean autoCache) {
    }

    /** setDelegate */
    public static void a(b_2 newDelegate) {
        delegate = newDelegate;
    }

    /** setLoggingLevel */
    public static void a(com.chartboost.sdk.a.a_2.a_3 level) {
    }

    /** onCreate */
    public static void a(Activity activity) {
    }

    /** onStart */
    public static void b(Activity activity) {
    }

    /** onResume */
    public static void c(Activity activity) {
    }

    /** onPause */
    public static void d(Activity activity) {
    }

    /** onStop */
    public static void e(Activity activity) {
    }

    /** onDestroy */
    public static void f(Activity activity) {
    }
}
