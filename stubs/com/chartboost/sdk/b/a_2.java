package com.chartboost.sdk.b;

/**
 * Stand-in for Chartboost's CBError (obfuscated b.a_2) and its CBImpressionError (b).
 */
public final class a_2 {
    public enum b {
        NO_AD_FOUND
    }
}
