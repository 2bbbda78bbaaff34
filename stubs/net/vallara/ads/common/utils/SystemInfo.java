package net.vallara.ads.common.utils;

import android.os.Build;

/**
 * Stand-in for the ad framework's device description that config loading is given.
 */
public class SystemInfo {
    private static final SystemInfo DEFAULT = new SystemInfo(Build.VERSION.SDK_INT, Build.MODEL);

    final int sdkInt;
    final String model;

    private SystemInfo(int sdkInt, String model) {
        this.sdkInt = sdkInt;
        this.model = model;
    }

    public static SystemInfo getDefault() {
        return DEFAULT;
    }
}
