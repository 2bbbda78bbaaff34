package net.vallara.ads.common.utils;

/**
 * Stand-in for the ad framework's device description that config loading is given; the
 * stand-in config loader reads nothing from it.
 */
public class SystemInfo {
    private static final SystemInfo DEFAULT = new SystemInfo();

    public static SystemInfo getDefault() {
        return DEFAULT;
    }
}
