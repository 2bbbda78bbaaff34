package net.vallara;

import java.util.Random;

/**
 * Stand-in for the ads SDK's provider settings: this client's sampling number, a random value
 * in [0, 1) drawn once per process, which the ad analytics compare with the configured rate.
 */
public class AcbAdsProvider {

    private static final float samplingRate = new Random().nextFloat();

    public static float getSamplingRate() {
        return samplingRate;
    }
}
