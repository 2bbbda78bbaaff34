package com.tormerio.app.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's analytics logger (also seen as app.analytics Analytics,
 * AnalyticsLogger, AnalyticsManager, HSAnalytics and EventTracker, and app.a.a_2). Each event is
 * written to logcat and kept in memory, where getEvents reads it back.
 */
public class AppAnalytics {

    private static final String TAG = "AppAnalytics";
    private static final List<Event> events = new ArrayList<>();

    public static class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    public static void logEvent(String name, Map<String, String> params) {
        Map<String, String> copy = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        Log.i(TAG, name + " " + copy);
        synchronized (events) {
            events.add(new Event(name, Collections.unmodifiableMap(copy)));
        }
    }

    /** Every event logged in this process, oldest first. */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
