package net.vallara.ads.activity;

/**
 * Stand-in for the ad framework's filter of activities whose lifecycle goes to ad SDKs. No ad
 * shows, so every activity passes.
 */
public class AdActivityFilter {
    private static final AdActivityFilter INSTANCE = new AdActivityFilter();

    public static AdActivityFilter getInstance() {
        return INSTANCE;
    }

    public boolean isAllowed(String activityClassName) {
        return true;
    }
}
