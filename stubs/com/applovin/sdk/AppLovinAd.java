package com.applovin.sdk;

/**
 * Stand-in for AppLovin's loaded ad; none is ever loaded.
 */
public interface AppLovinAd {
}
