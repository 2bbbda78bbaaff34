/*
 * Thin wrappers over SharedPreferences for string, int, boolean and long values. Methods without a
 * file argument use a fixed file: "mysp" for strings, ints, booleans and contains, but "sp" for
 * longs. The *InPrefs variants take the file name as their first argument. Every call gets the
 * preferences from AppContext.getContext() in private mode, and every write commits with apply(),
 * which updates the in-memory values at once and saves to disk later.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.app.framework.AppContext;

public class SharedPrefsUtil {

    public static void putString(String key, String value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("mysp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        // apply() returns before the disk write finishes, but a read right after already sees the
        // new value from memory.
        edit.apply();
    }

    public static void putStringInPrefs(String source, String key, String value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(source, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(String key, String value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("mysp", Context.MODE_PRIVATE);
        // The second argument is the default returned when the key is absent. If the key holds a
        // value of another type, the platform getter throws ClassCastException.
        return preferences.getString(key, value);
    }

    public static String getStringInPrefs(String source, String key, String defaultValue) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(source, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }


    public static void putInt(String key, int value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("mysp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void putIntInPrefs(String source, String key, int value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(source, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getInt(String key, int value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("mysp", Context.MODE_PRIVATE);
        return preferences.getInt(key, value);
    }

    public static int getIntInPrefs(String source, String key, int defaultValue) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(source, Context.MODE_PRIVATE);
        // isFirstOpenToday reads its last-opened day through this method, with -1 as the default.
        return preferences.getInt(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("mysp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void putBooleanInPrefs(String source, String key, boolean value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(source, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean getBoolean(String key, boolean value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("mysp", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, value);
    }

    public static boolean getBooleanInPrefs(String source, String key, boolean defaultValue) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(source, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        // Longs go to "sp", not "mysp". Only getLong reads what this writes, and contains never
        // sees these keys.
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static void putLongInPrefs(String source, String key, long value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(source, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }


    public static long getLong(String key, long value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        return preferences.getLong(key, value);
    }

    public static long getLongInPrefs(String source, String key, long defaultValue) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(source, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean contains(String key) {
        // Only the "mysp" file is checked. A key stored by putLong, or by an *InPrefs method in
        // another file, is reported as absent.
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("mysp", Context.MODE_PRIVATE);
        return preferences.contains(key);
    }
}
