package com.adcolony.sdk;

/**
 * Stand-in for AdColony's AdColonyReward (obfuscated k).
 */
public class k {
}
