package com.chartboost.sdk.a;

/**
 * Stand-in for Chartboost's CBLogging (obfuscated a.a_2) and its Level (a_3).
 */
public final class a_2 {
    public enum a_3 {
        ALL
    }
}
