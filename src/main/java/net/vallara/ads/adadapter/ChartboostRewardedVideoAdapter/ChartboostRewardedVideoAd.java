/*
 * Represents one Chartboost rewarded video placement to the base ad classes. Show and release go
 * to the shared ChartboostRewardedVideoManager under the first placement id, and the on* callbacks
 * turn events into the base class's notify calls.
 */
package net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter;

import android.app.Activity;

import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BaseRewardedVideoAd;
import net.vallara.ads.base.RewardedVideoManager;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.Logger;

public class ChartboostRewardedVideoAd extends BaseRewardedVideoAd implements RewardedVideoManager.RewardedAd {
    public ChartboostRewardedVideoAd(AdRequest adRequest) {
        super(adRequest);
    }
    /**
     * 广告销毁时调用
     */
    @Override
    public void doRelease() {
        // Unlike the AppLovin ad, the base release runs first and the manager removal second.
        // Placement id 0 is read without a length check, so at least one id is required.
        super.doRelease();
        Logger.debug("AcbChartboostRewardedVideoAd", "on Ad released");
        ChartboostRewardedVideoManager.getInstance().removeAd(adRequest.getPlacementIds()[0], this);
    }

    /**
     * 展现广告时调用
     */
    @Override
    public void show(Activity activity) {
        Logger.debug("AcbChartboostRewardedVideoAd", "showAd: " + adRequest.getPlacementIds()[0]);
        // The activity argument is unused; the manager is asked to show by placement id only.
        ChartboostRewardedVideoManager.getInstance().requestShow(adRequest.getPlacementIds()[0], this);
    }

    /**
     * 广告失败时回调
     */
    @Override
    public void onFailed(AdError error) {
        // Failures delivered here are reported as show failures.
        notifyShowFailed(error);
    }

    /**
     * 广告准备就绪时回调
     */
    @Override
    public void onAdLoaded() {
        notifyAdLoaded();
    }

    /**
     * 广告关闭
     */
    @Override
    public void onAdClosed() {
        notifyAdClosed();
    }

    /**
     * 广告点击回调
     */
    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }

    /**
     * 广告展现回调
     */
    @Override
    public void onAdDisplayed() {
        notifyAdDisplayed();
    }
}
