package net.vallara.ads.base;

import android.content.Context;

/**
 * Stand-in for the ad framework's check that a request may load now (formerly also
 * AdUtils.isAllowed and NetworkChecker.isAvailable). No ad ever loads, so every request may try.
 */
public class AdAvailability {
    public static boolean isAllowed(Context context, Object availabilityConfig) {
        return true;
    }
}
