package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for Unity Ads' entry. Start-up is done at once; no ad ever loads.
 * listener is Unity's IUnityAdsListener, which the callers never pass.
 */
public class UnityAds {
    private static volatile boolean initialized;

    public static void initialize(Activity activity, String gameId, Object listener) {
        initialized = true;
    }

    public static void initialize(Activity activity, String gameId, Object listener, boolean testMode) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
