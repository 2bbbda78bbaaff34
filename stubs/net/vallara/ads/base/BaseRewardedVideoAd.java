package net.vallara.ads.base;

/**
 * Stand-in for the ad framework's rewarded video ad (formerly also AcbAd and the obfuscated
 * base.l). Besides the show events it tells its listener when the reward is earned.
 */
public abstract class BaseRewardedVideoAd extends BaseAd {
    protected BaseRewardedVideoAd(AdRequest adRequest) {
        super(adRequest);
    }

    /** The vendor has the ad ready; the listener hears of it only when it shows. */
    protected void notifyAdLoaded() {
    }

    public void onRewarded() {
        if (getListener() instanceof RewardListener) {
            ((RewardListener) getListener()).onRewarded(1);
        }
    }

    public interface RewardListener extends Listener {
        void onRewarded(int amount);
    }
}
