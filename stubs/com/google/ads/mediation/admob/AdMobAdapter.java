package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's own mediation adapter, named only as the key of its request extras.
 */
public final class AdMobAdapter {
}
