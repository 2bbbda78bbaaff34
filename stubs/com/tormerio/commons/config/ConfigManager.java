package com.tormerio.commons.config;

import android.content.Context;

import com.tormerio.app.framework.AppContext;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's remote config (also seen as commons.config.a_2). A value is looked up
 * by its path ("Application", "CGFolder_UER") first among the values set with setValue, then in
 * the JSON file config.json shipped in the app's assets; when neither holds a usable value, the
 * caller's default is returned.
 */
public class ConfigManager {

    private static final String CONFIG_FILE = "config.json";

    private static final Map<List<String>, Object> values = new HashMap<>();
    private static JSONObject config;
    private static Context configContext;

    /** Sets the value at the path, ahead of the config file; null removes it again. */
    public static synchronized void setValue(Object value, String... path) {
        if (value == null) {
            values.remove(Arrays.asList(path));
        } else {
            values.put(Arrays.asList(path), value);
        }
    }

    public static boolean getBoolean(boolean defaultValue, String... path) {
        Object value = find(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public static int getInt(int defaultValue, String... path) {
        Number value = toNumber(find(path));
        return value != null ? value.intValue() : defaultValue;
    }

    public static float getFloat(float defaultValue, String... path) {
        Number value = toNumber(find(path));
        return value != null ? value.floatValue() : defaultValue;
    }

    public static String getString(String defaultValue, String... path) {
        Object value = find(path);
        return value instanceof String ? (String) value : defaultValue;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static synchronized Object find(String... path) {
        Object value = values.get(Arrays.asList(path));
        if (value != null) {
            return value;
        }
        Object node = loadConfig();
        for (String key : path) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node == JSONObject.NULL ? null : node;
    }

    /** Read once per application; before the application exists there is no file to read. */
    private static JSONObject loadConfig() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        if (config == null || configContext != context) {
            configContext = context;
            config = new JSONObject();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                config = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                // No file or no valid JSON: only the set values and the defaults answer.
            }
        }
        return config;
    }
}
