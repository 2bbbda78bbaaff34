package net.vallara.ads.base.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad framework's timing of SDK calls (formerly also start/stop,
 * startTrace/endTrace and endTracking). Logs how long each tracked call took.
 */
public class PerformanceTracker {
    private static final Map<String, Long> started = new HashMap<>();
    private static int next;

    public static synchronized String startTracking(String event, String key, String value) {
        String id = event + ":" + key + "=" + value + "#" + (next++);
        started.put(id, SystemClock.elapsedRealtime());
        return id;
    }

    public static synchronized void stopTracking(String id) {
        Long start = started.remove(id);
        if (start != null) {
            Log.d("AcbPerformance", id + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
