/*
 * Loads AppLovin rewarded videos for one ad request by passing its first placement id to the
 * shared ApplovinRewardedVideoManager. createAd supplies the matching ApplovinRewardedVideoAd.
 * Initialization and readiness are both delegated to that manager, so isSdkReady follows the
 * manager's isInitialized state rather than initSDK.
 */
package net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.RewardedVideoManager;
import net.vallara.ads.common.utils.ThreadManager;

public class ApplovinRewardedVideoAdapter extends AcbInterstitialAdapter implements RewardedVideoManager.RewardedAdapter {

    public ApplovinRewardedVideoAdapter(Context context, AdRequest request) {
        super(context, request);
    }

    /**
     * Always returns true. Whether the adapter can load is decided later by isSdkReady.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable sdkLoadedRunnable) {
        // The same main handler is given for both handler parameters of init, unlike the
        // Chartboost adapter, which passes a worker handler and a handler on the calling thread.
        ApplovinRewardedVideoManager.getInstance().init(application, ThreadManager.getInstance().getMainHandler(), ThreadManager.getInstance().getMainHandler(), sdkLoadedRunnable);
    }

    @Override
    public RewardedVideoManager.RewardedAd createAd(AdRequest request) {
        return new ApplovinRewardedVideoAd(request);
    }

    @Override
    protected boolean isSdkReady() {
        return ApplovinRewardedVideoManager.getInstance().isInitialized();
    }

    @Override
    public void configureCache() {
        adRequest.setCachePolicy(86400, 4, 1);
    }

    @Override
    public void loadAd() {
        // With no placement id the load fails at once with error code 15, and the manager is never
        // asked.
        if (adRequest.getPlacementIds().length < 1) {
            onLoadFailure(AdErrorFactory.fromCode(15));
            return;
        }
        ApplovinRewardedVideoManager.getInstance().requestLoad(adRequest.getPlacementIds()[0], this);
    }

    @Override
    public void release() {
        super.release();
        // The length check is needed because release can run for a request that loadAd already
        // rejected for having no placement id.
        if (adRequest.getPlacementIds().length > 0) {
            ApplovinRewardedVideoManager.getInstance().removeAdapter(adRequest.getPlacementIds()[0], this);
        }
    }
}
