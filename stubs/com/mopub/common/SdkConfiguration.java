package com.mopub.common;

/**
 * Stand-in for MoPub's start-up configuration and its Builder.
 */
public class SdkConfiguration {
    final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Keeps only the ad unit id, unlike MoPub's Builder, which takes further settings.
     */
    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
