package com.norsalix.game.colorfy.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonUtils {

    /**
     * Leaf values keyed by their path; nested objects join their keys with "/", so
     * {"Config": {"picture.csv": "1"}} gives "Config/picture.csv" -> "1".
     */
    public static Map<String, String> flattenJson(JSONObject json) throws JSONException {
        Map<String, String> result = new LinkedHashMap<>();
        flatten("", json, result);
        return result;
    }

    private static void flatten(String prefix, JSONObject json, Map<String, String> result) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                flatten(prefix + key + "/", (JSONObject) value, result);
            } else {
                result.put(prefix + key, String.valueOf(value));
            }
        }
    }

    /**
     * Copies every key of extra into base, replacing values base already had, and returns base.
     */
    public static JSONObject mergeJson(JSONObject base, JSONObject extra) throws JSONException {
        if (extra == null) {
            return base;
        }
        Iterator<String> keys = extra.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            base.put(key, extra.get(key));
        }
        return base;
    }
}
