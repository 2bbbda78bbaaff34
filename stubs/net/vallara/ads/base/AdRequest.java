package net.vallara.ads.base;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad framework's load request: one placement's config map (ids, vendor,
 * availability) with the cache policy its adapter sets.
 */
public class AdRequest {
    private final Map config;
    private final String source;
    private final int timeout;
    private Map extras;
    private int[] cachePolicy;

    private AdRequest(Map config, String source, int timeout) {
        this.config = config == null ? Collections.emptyMap() : config;
        this.source = source;
        this.timeout = timeout;
    }

    public static AdRequest create(Map config, String source, int timeout) {
        return new AdRequest(config, source, timeout);
    }

    public String[] getPlacementIds() {
        // The ids come from the config's "ids" list, each turned into text; a missing or non-list
        // value gives an empty array.
        Object ids = config.get("ids");
        if (!(ids instanceof List)) {
            return new String[0];
        }
        List list = (List) ids;
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(list.get(i));
        }
        return result;
    }

    public Object getAvailabilityConfig() {
        return config.get("availability");
    }

    public String getContentUrl() {
        Object url = config.get("contentUrl");
        return url == null ? null : url.toString();
    }

    public int getSourceId() {
        Object id = config.get("sourceId");
        return id instanceof Number ? ((Number) id).intValue() : 0;
    }

    public Map getConfigMap() {
        return config;
    }

    public String getSource() {
        return source;
    }

    public int getTimeout() {
        return timeout;
    }

    public Map getExtras() {
        return extras;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public String getDescription() {
        return "AdRequest(" + source + ", " + config.get("vendor") + ")";
    }

    /** Expiry in seconds and the vendor's count limits, as each adapter sets them. */
    public void setCachePolicy(int expirySeconds, int count, int interval) {
        // This stub stores the policy, but nothing in it reads the policy back, so it has no
        // effect on any load.
        cachePolicy = new int[]{expirySeconds, count, interval};
    }

    public void setCachePolicy(int expirySeconds, int count, int interval, int limit) {
        cachePolicy = new int[]{expirySeconds, count, interval, limit};
    }
}
