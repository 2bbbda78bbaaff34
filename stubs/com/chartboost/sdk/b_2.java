package com.chartboost.sdk;

/**
 * Stand-in for Chartboost's ChartboostDelegate (obfuscated b_2), with the rewarded video callbacks
 * its callers override.
 */
public abstract class b_2 {
    /** didCompleteRewardedVideo */
    public void a(String location, int reward) {
    }

    /** didFailToLoadRewardedVideo */
    public void c(String location, com.chartboost.sdk.b.a_2.b error) {
    }

    /** shouldDisplayRewardedVideo */
    public boolean i(String location) {
        return true;
    }

    /** didCacheRewardedVideo */
    public void j(String location) {
    }

    /** didDismissRewardedVideo */
    public void k(String location) {
    }

    /** didCloseRewardedVideo */
    public void l(String location) {
    }

    /** didClickRewardedVideo */
    public void m(String location) {
    }

    /** didDisplayRewardedVideo */
    public void n(String location) {
    }
}
