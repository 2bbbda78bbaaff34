/*
 * Loads Chartboost rewarded videos for one ad request through the shared
 * ChartboostRewardedVideoManager, keyed by the request's first placement id. initSDK checks that
 * a_2 can be loaded and that the Android API level is at least 9. initializeSDK either posts the
 * completion runnable straight away or starts the manager's init with a worker handler and a
 * handler on the calling thread. createAd supplies ChartboostRewardedVideoAd, and isSdkReady
 * follows the manager's initialized state.
 */
package net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.chartboost.sdk.a_2;
import com.crashlytics.android.core.CrashlyticsCore;

import net.vallara.ads.base.AdErrorFactory;
import net.vallara.ads.base.AdRequest;
import net.vallara.ads.base.BidAdapter;
import net.vallara.ads.base.RewardedVideoManager;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;

/**
 * Extends BidAdapter, so the managers' cast to BidAdapter for onRequestStarted holds for this
 * adapter.
 */
public class ChartboostRewardedVideoAdapter extends BidAdapter implements RewardedVideoManager.RewardedAdapter {

    public ChartboostRewardedVideoAdapter(Context context, AdRequest request) {
        super(context, request);
    }

    public static boolean initSDK(Context context) {
        try {
            // Referencing a_2 forces its class to load. If that throws an Error, the Error is
            // logged and initSDK returns false instead of letting it propagate.
            a_2.class.getSimpleName();
        } catch (Error e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable tr) {
                // Noop
            }
            return false;
        }

        if (Build.VERSION.SDK_INT < 9) {
            Logger.error("ChartboostRewardedVideoAdapter", "Failed to init Chartboost Rewarded Video Sdk, Android must be GINGERBREAD or later.");
            return false;
        }

        return true;
    }

    public static void initializeSDK(final Application application, final Runnable sdkLoadedRunnable) {
        // On failure the runnable is still posted, so callers waiting on SDK loading are released,
        // but init is not called on this path.
        if (!initSDK(application)) {
            if (sdkLoadedRunnable != null) {
                // new Handler() binds to the calling thread's Looper, so initializeSDK must run on
                // a thread that has one.
                new Handler().post(sdkLoadedRunnable);
            }
            return;
        }

        // This handler, also bound to the calling thread, is passed as the delegate handler, while
        // the SDK work handler is the worker handler.
        Handler delegateHandler = new Handler();

        ChartboostRewardedVideoManager.getInstance().init(application, ThreadManager.getInstance().getWorkerHandler(), delegateHandler, sdkLoadedRunnable);
    }

    @Override
    public RewardedVideoManager.RewardedAd createAd(AdRequest adRequest) {
        return new ChartboostRewardedVideoAd(adRequest);
    }

    @Override
    protected boolean isSdkReady() {
        return ChartboostRewardedVideoManager.getInstance().isInitialized();
    }

    @Override
    public void configureCache() {
        adRequest.setCachePolicy(86400, 20, 1440);
    }

    @Override
    public void loadAd() {
        // With no placement id the load fails with code 15 after a debug log, and the manager is
        // not asked.
        if (adRequest.getPlacementIds().length <= 0) {
            Logger.debug("ChartboostRewardedVideoAdapter", "Chartboost Rewarded Video ads need placementName!");
            onLoadFailure(AdErrorFactory.fromCode(15));
            return;
        }
        ChartboostRewardedVideoManager.getInstance().requestLoad(adRequest.getPlacementIds()[0], this);
    }

    @Override
    public void release() {
        super.release();
        // Guarded because release may follow a load that was rejected for lacking a placement id.
        if (adRequest.getPlacementIds().length > 0) {
            ChartboostRewardedVideoManager.getInstance().removeAdapter(adRequest.getPlacementIds()[0], this);
        }
    }

}
