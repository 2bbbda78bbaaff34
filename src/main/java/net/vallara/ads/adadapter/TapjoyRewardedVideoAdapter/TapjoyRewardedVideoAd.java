/*
 * Wraps a loaded Tapjoy placement as a rewarded-video ad. show plays the content only when the
 * placement reports it ready and otherwise reports a show failure. The adapter's placement
 * listener calls the protected hooks to turn Tapjoy display, dismiss and click events into the
 * base class's notifications.
 */
package net.vallara.ads.adadapter.TapjoyRewardedVideoAdapter;

import android.app.Activity;

import com.tapjoy.TJPlacement;

import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BaseRewardedVideoAd;
import net.vallara.ads.common.utils.Logger;

public class TapjoyRewardedVideoAd extends BaseRewardedVideoAd {

    /**
     * Set once by the constructor; a null value makes each show call report a failure instead of
     * throwing.
     */
    private TJPlacement placement;

    public TapjoyRewardedVideoAd(AdRequest request, TJPlacement placement)
    {
        super(request);

        this.placement = placement;

    }

    @Override
    protected void doRelease() {
        super.doRelease();

        Logger.debug("TapjoyRewardedVideoAdapter", "do release");
    }


    @Override
    public void show(Activity activity) {
        if (placement == null)
        {
            notifyShowFailed(AdErrorFactory.fromVendor("Tapjoy RewardedVideo", "Tapjoy placement null "));
        }
        else
        {
            Logger.debug("TapjoyRewardedVideoAdapter", "mTjPlacement.isContentReady()    " + placement.isContentReady());
            // Readiness is checked again when showing, so content that has stopped being ready
            // yields notifyShowFailed rather than doing nothing.
            if (placement.isContentReady()) {
                placement.showContent();
            } else {
                notifyShowFailed(AdErrorFactory.fromVendor("Tapjoy RewardedVideo", "Tapjoy placement isContentReady() is false"));
            }
        }
    }

    /**
     * Called from the adapter's placement listener and mapped onto the base class's ad events.
     */
    protected void onAdDisplayed() {
        Logger.debug("TapjoyRewardedVideoAdapter", "Tapjoy onAdDisplayed");
        super.notifyAdDisplayed();
    }

    /**
     * Dismissal maps to notifyAdClosed; nothing here reports a reward.
     */
    protected void onAdClosed() {
        Logger.debug("TapjoyRewardedVideoAdapter", "Tapjoy onAdClosed");
        super.notifyAdClosed();
    }

    /**
     * Unlike the other two hooks, clicks are forwarded without a debug log.
     */
    protected void onAdClicked() {
        super.notifyAdClicked();
    }

}
