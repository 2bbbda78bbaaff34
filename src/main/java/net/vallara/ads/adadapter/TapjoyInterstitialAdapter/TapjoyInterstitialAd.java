/*
 * Wraps a loaded Tapjoy placement as an interstitial ad. The adapter's placement listener calls
 * the three protected hooks to turn Tapjoy display, dismiss and click events into the base class's
 * notifications.
 */
package net.vallara.ads.adadapter.TapjoyInterstitialAdapter;

import android.app.Activity;

import com.tapjoy.TJPlacement;

import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BaseInterstitialAd;
import net.vallara.ads.common.utils.Logger;

public class TapjoyInterstitialAd extends BaseInterstitialAd {

    /**
     * Set once by the constructor; a null placement makes each show call report a failure instead
     * of throwing.
     */
    private TJPlacement placement;

    public TapjoyInterstitialAd(AdRequest request, TJPlacement placement)
    {
        super(request);

        this.placement = placement;

    }

    @Override
    protected void doRelease() {
        super.doRelease();

        Logger.debug("TapjoyInterstitialAdapter", "do release");
    }


    @Override
    public void show(Activity activity) {
        if (placement == null)
        {
            notifyShowFailed(AdErrorFactory.fromVendor("Tapjoy Interstitial", "Tapjoy placement null "));
        }
        else
        {
            Logger.debug("TapjoyInterstitialAdapter", "mTjPlacement.isContentReady()    " + placement.isContentReady());
            // Readiness is checked again at show time, so content that was available at load but
            // is no longer ready ends in notifyShowFailed rather than a silent no-op.
            if (placement.isContentReady()) {
                placement.showContent();
            } else {
                notifyShowFailed(AdErrorFactory.fromVendor("Tapjoy Interstitial", "Tapjoy placement isContentReady() is false"));
            }
        }
    }

    /**
     * Reachable from the adapter's listener because both classes share a package; the listener
     * calls these only after it has built this ad.
     */
    protected void onAdDisplayed() {
        Logger.debug("TapjoyInterstitialAdapter", "Tapjoy onAdDisplayed");
        super.notifyAdDisplayed();
    }

    protected void onAdClosed() {
        Logger.debug("TapjoyInterstitialAdapter", "Tapjoy onAdClosed");
        super.notifyAdClosed();
    }

    protected void onAdClicked() {
        Logger.debug("TapjoyInterstitialAdapter", "Tapjoy onAdClicked");
        super.notifyAdClicked();
    }

}
