package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's SDK instance: holds its settings.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    /**
     * Ignores the context, from which AppLovin's SDK reads its key.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
