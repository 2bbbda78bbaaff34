package com.adcolony.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AdColony's AdColonyAppOptions (obfuscated c): the values the app sets.
 */
public class c {
    private final List<String> values = new ArrayList<>();

    /** Sets an option (the GDPR consent string, the user id) and returns the options. */
    public c a(String value) {
        values.add(value);
        return this;
    }
}
