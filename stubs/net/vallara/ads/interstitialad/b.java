package net.vallara.ads.interstitialad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.BaseInterstitialAd;

/**
 * Stand-in for the maker's interstitial ad manager (obfuscated interstitialad.b, its only name).
 * It keeps no ads: none is ever loaded, so a fetch returns none and every placement is priced 0.
 */
public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** Subscribes the placements for preloading. */
    public void a(String[] placements) {
    }

    /** Asks for the placement's cache to be refilled to count ads. */
    public void a(int count, String placement) {
    }

    /** A loader for one placement's interstitials. */
    public a_2 a(String placement) {
        return new a_2(placement);
    }

    /** Takes up to count ready ads of the placement. */
    public List<BaseInterstitialAd> a(String placement, int count) {
        return new ArrayList<>();
    }

    /** The price of the placement's best ready ad. */
    public float c(String placement) {
        return 0f;
    }
}
