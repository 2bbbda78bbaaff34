package net.vallara.goldeneye.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.common.utils.SystemInfo;
import net.vallara.ads.model.PlacementType;

/**
 * Stand-in for the maker's loader of a placement kind's ad config. The app ships no such config,
 * so the map is empty.
 */
public class ConfigFactory {
    public static Map<String, ?> load(Context context, String name, PlacementType type, SystemInfo systemInfo, ConfigSource source) {
        return new HashMap<String, Object>();
    }
}
