package com.adcolony.sdk;

/**
 * Stand-in for AdColony's AdColonyRewardListener (obfuscated l).
 */
public interface l {
    void a(k reward);
}
