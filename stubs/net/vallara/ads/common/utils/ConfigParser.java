package net.vallara.ads.common.utils;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad framework's config reader: the list stored under a key, or null.
 */
public class ConfigParser {
    public static List parseList(Map config, String key) {
        if (config == null) {
            return null;
        }
        Object value = config.get(key);
        return value instanceof List ? (List) value : null;
    }
}
