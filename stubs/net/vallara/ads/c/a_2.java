package net.vallara.ads.c;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.BaseRewardedVideoAd;

/**
 * Stand-in for the maker's rewarded video manager (obfuscated ads.c.a_2, its only name). It
 * keeps no ads: none is ever loaded, so a fetch returns none and no placement has one ready.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Names an activity that may host a rewarded video; none ever shows. */
    public void a(Class<?> activityClass) {
    }

    /** Subscribes the placements for preloading. */
    public void a(String[] placements) {
    }

    /** Asks for the placement's cache to be refilled to count ads. */
    public void a(int count, String placement) {
    }

    /** Takes up to count ready ads of the placement. */
    public List<BaseRewardedVideoAd> a(String placement, int count) {
        return new ArrayList<>();
    }

    /** Records the ad chance an ad is shown for. */
    public void a(BaseRewardedVideoAd ad, String adChance) {
    }

    /** How many ads of the placement are ready. */
    public int d(String placement) {
        return 0;
    }
}
