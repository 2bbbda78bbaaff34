package com.norsalix.game.colorfy.framework.autopilot;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.app.framework.AppContext;

/**
 * Per-topic store of the Autopilot experiment values and of the events and values the app
 * reports to a topic. Entries are kept in the "autopilot_cache" prefs; reads fall back to the
 * given default. Global events and values go to the topic "global".
 */
public class AutopilotCache {

    public enum CachePolicy {
        LifeTime
    }

    private static final String GLOBAL_TOPIC = "global";
    private static AutopilotCache instance;

    public static synchronized AutopilotCache getInstance() {
        if (instance == null) {
            instance = new AutopilotCache();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("autopilot_cache", Context.MODE_PRIVATE);
    }

    private static String key(String topic, String key) {
        return topic + "/" + key;
    }

    public String getString(String topic, String key, String defaultValue, CachePolicy policy) {
        return prefs().getString(key(topic, key), defaultValue);
    }

    public boolean getBoolean(String topic, String key, boolean defaultValue, CachePolicy policy) {
        String value = prefs().getString(key(topic, key), null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void setDouble(String topic, String key, double value, CachePolicy policy) {
        prefs().edit().putString(key(topic, key), String.valueOf(value)).apply();
    }

    /**
     * Counts one occurrence of the event on the topic.
     */
    public void remove(String topic, String event, CachePolicy policy) {
        recordEvent(topic, event, 1, policy);
    }

    /**
     * Adds count occurrences of the event on the topic.
     */
    public synchronized void recordEvent(String topic, String event, int count, CachePolicy policy) {
        String k = key(topic, event + "_count");
        SharedPreferences p = prefs();
        p.edit().putInt(k, p.getInt(k, 0) + count).apply();
    }

    public static void removeGlobal(String event) {
        getInstance().remove(GLOBAL_TOPIC, event, CachePolicy.LifeTime);
    }

    public static void setGlobalDouble(String key, double value) {
        getInstance().setDouble(GLOBAL_TOPIC, key, value, CachePolicy.LifeTime);
    }

    public static void recordValue(String key, int value) {
        getInstance().setDouble(GLOBAL_TOPIC, key, value, CachePolicy.LifeTime);
    }
}
