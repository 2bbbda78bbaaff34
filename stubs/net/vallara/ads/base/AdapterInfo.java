package net.vallara.ads.base;

import android.util.Pair;

/**
 * Stand-in for the ad framework's adapter version table: no vendor SDK is bundled, so each
 * vendor reports version "0" of SDK and adapter.
 */
public class AdapterInfo {
    public static Pair<String, String> getVersion(String vendor) {
        return new Pair<>("0", "0");
    }
}
