package com.talsaria.analytics;

import android.text.TextUtils;

import com.tormerio.app.analytics.AppAnalytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class provides interface to log local exception or errors, it reports these exceptions as log events
 */
public class ErrorLogger {

    public static String errorKey = "error";
    public static String exceptionEvent = "App_Exception";

    /**
     * report an event with a single attribute
     *
     * @param eventKey event name
     * @param attributeKey attribute name
     * @param attributeValue attribute value
     */
    public static void logEvent(String eventKey, String attributeKey, String attributeValue) {
        HashMap<String, String> value = new HashMap<>();
        value.put(attributeKey, attributeValue);
        AppAnalytics.logEvent(eventKey, value);
    }

    /**
     * report exception
     *
     * @param exceptionDetail error detail info
     */
    public static void logException(String exceptionDetail) {
        // Null or empty detail is dropped without reporting.
        if (TextUtils.isEmpty(exceptionDetail))
            return;
        HashMap<String, String> value = new HashMap<>();
        value.put(errorKey, exceptionDetail);
        AppAnalytics.logEvent(exceptionEvent, value);

    }

    /**
     * report event chunked. The max event value is 7
     * @param event The first chunk is reported under this name, the following chunks under the name
     *              with "_1", "_2" ... appended.
     * @param params item set to the event
     */
    public static void logEventChunked(String event, LinkedHashMap<String,String> params){
        // A null or empty event name, a null map or an empty map reports nothing.
        if (TextUtils.isEmpty(event) || params == null || params.size() == 0 ) {
            return;
        }
        final int EVENT_MAX_SIZE = 7;
        // Copying into a LinkedHashMap keeps the caller's insertion order, which decides how
        // entries are split into chunks.
        LinkedHashMap<String,String> master = new LinkedHashMap<String, String>(params);
        // Up to 7 entries are sent as one event under the plain name.
        if (master.size() <= EVENT_MAX_SIZE) {
            AppAnalytics.logEvent(event, master);
        } else {
            // Example: 16 entries go out as "event" (7), "event_1" (7) and "event_2" (2). Each
            // chunk is a HashMap, so order inside a chunk is not kept.
            int chunkSize = 0;
            int eventChunksCount = 0;
            HashMap<String, String> chunk = new HashMap<>();
            for (Map.Entry<String,String> entry : master.entrySet()) {
                chunk.put(entry.getKey(), entry.getValue());
                chunkSize ++;
                if (chunkSize >= EVENT_MAX_SIZE) {
                    if (eventChunksCount == 0) {
                        AppAnalytics.logEvent(event, chunk);
                    } else {
                        AppAnalytics.logEvent(event + "_" + eventChunksCount, chunk);
                    }
                    eventChunksCount++;
                    chunk = new HashMap<>();
                    chunkSize = 0;
                }
            }
            // The leftover chunk is empty when the size is an exact multiple of 7, so no extra
            // event is sent.
            if (chunk.size() != 0) {
                if (eventChunksCount == 0) {
                    AppAnalytics.logEvent(event, chunk);
                } else {
                    AppAnalytics.logEvent(event + "_" + eventChunksCount, chunk);
                }
            }
        }
    }
}
