/*
 * Represents one AppLovin rewarded video placement to the base ad classes. Showing and releasing
 * go to the shared ApplovinRewardedVideoManager under the request's first placement id, and the
 * on* callbacks pass each event to the matching notify method of the base class.
 */
package net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter;

import android.app.Activity;

import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BaseRewardedVideoAd;
import net.vallara.ads.base.RewardedVideoManager;
import net.vallara.ads.common.utils.AdError;

public class ApplovinRewardedVideoAd extends BaseRewardedVideoAd implements RewardedVideoManager.RewardedAd {
    public ApplovinRewardedVideoAd(AdRequest request) {
        super(request);
    }
    /**
     * 广告销毁时调用
     */
    @Override
    protected void doRelease() {
        // The manager removal runs before the base release. Placement id 0 is read without a
        // length check, so the request must carry at least one id.
        ApplovinRewardedVideoManager.getInstance().removeAd(adRequest.getPlacementIds()[0], this);
        super.doRelease();
    }

    /**
     * 展现广告时调用
     */
    @Override
    public void show(Activity activity) {
        // The activity argument is ignored; only the first placement id is handed to the manager.
        ApplovinRewardedVideoManager.getInstance().requestShow(adRequest.getPlacementIds()[0], this);
    }

    /**
     * 广告失败时回调
     */
    @Override
    public void onFailed(AdError error) {
        // A failure delivered to this ad is reported as a show failure, not a load failure.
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
