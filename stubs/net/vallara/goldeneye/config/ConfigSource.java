package net.vallara.goldeneye.config;

import android.content.Context;

/**
 * Stand-in for the maker's named config source (e.g. "splash").
 */
public class ConfigSource {
    final String name;

    private ConfigSource(String name) {
        this.name = name;
    }

    public static ConfigSource create(Context context, String name) {
        return new ConfigSource(name);
    }
}
