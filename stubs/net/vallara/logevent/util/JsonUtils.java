package net.vallara.logevent.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the event logger's json texts for its log.
 */
public class JsonUtils {
    /** The json pretty-printed when AcbLogger.prettyJson is on. */
    public static String formatJson(String json) {
        if (!AcbLogger.prettyJson) {
            return json;
        }
        try {
            return new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(json));
        } catch (RuntimeException e) {
            return json;
        }
    }

    public static String toJsonString(JsonObject json) {
        return formatJson(json.toString());
    }
}
