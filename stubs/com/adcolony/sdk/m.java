package com.adcolony.sdk;

/**
 * Stand-in for AdColony's AdColonyZone (obfuscated m): the zone a request was for.
 */
public class m {
    final String zoneId;

    m(String zoneId) {
        this.zoneId = zoneId;
    }
}
