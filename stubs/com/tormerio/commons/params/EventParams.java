package com.tormerio.commons.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's event parameters (also seen as commons.bundle, commons.data and
 * commons.utils EventParams, and commons.f.b): named values carried with an event.
 */
public class EventParams {

    private final Map<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /** 0 when the key is absent or holds no int. */
    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
