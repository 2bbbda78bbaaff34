package com.adcolony.sdk;

/**
 * Stand-in for AdColony's AdColonyInterstitial (obfuscated g). None is ever filled.
 */
public class g {
    private h listener;

    /** setListener */
    public void a(h listener) {
        this.listener = listener;
    }

    /** show */
    public boolean a() {
        return false;
    }
}
