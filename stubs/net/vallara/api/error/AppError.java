package net.vallara.api.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's IAP error (net.vallara.api.error.AppError; the callers that named it
 * net.vallara.sdk.error.AppError, and its putInfo, are pointed here): a code such as "cancelled"
 * or "item_not_owned", a message, and extras such as the server's response.
 */
public class AppError {
    private final String code;
    private final String message;
    private final Map<String, Object> extras = new HashMap<>();

    public AppError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public AppError(String code, String message, Object extra) {
        this(code, message);
        if (extra != null) {
            extras.put("extra", extra);
        }
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    public String toString() {
        return "AppError(" + code + ", " + message + (extras.isEmpty() ? "" : ", " + extras) + ")";
    }
}
