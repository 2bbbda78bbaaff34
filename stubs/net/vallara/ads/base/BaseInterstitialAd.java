package net.vallara.ads.base;

/**
 * Stand-in for the ad framework's interstitial ad (formerly also AcbInterstitialAd and the
 * obfuscated base.i).
 */
public abstract class BaseInterstitialAd extends BaseAd {
    protected BaseInterstitialAd(AdRequest adRequest) {
        super(adRequest);
    }
}
